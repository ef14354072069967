/*
 * Immutable record filled by JsonParser.setVersionData and kept through Utility.setVersionInfo,
 * with every value kept as the server's text. ApiTest shows what the values do: a newer version
 * brings up an update dialog, force "1" hides its positive button, and the download path is joined
 * to a domain.
 */
package com.application.mps.object;

import java.util.List;

/**
 * The app's version as the server knows it, and the domains the app may use, in order.
 */
public class VersionInfo {
    private String mVersion;
    private String mForce;
    private String mDownloadAppUrl;
    private List<String> mDomainsList;

    public VersionInfo(String version, String force, String downloadAppUrl, List<String> domainsList) {
        mVersion = version;
        mForce = force;
        mDownloadAppUrl = downloadAppUrl;
        mDomainsList = domainsList;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getForce() {
        return mForce;
    }

    public String getDownloadAppUrl() {
        return mDownloadAppUrl;
    }

    public List<String> getDomainsList() {
        return mDomainsList;
    }
}
