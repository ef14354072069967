/*
 * Immutable pair of a Context and a CustomCallBack, both fixed in the constructor and read back
 * through the two getters.
 */
package com.application.mps.object;

import android.content.Context;

import com.application.mps.util.CustomCallBack;

public class PushyInfo {
    private Context mContext;
    private CustomCallBack mCustomCallBack;

    public PushyInfo(Context context, CustomCallBack customCallBack) {
        mContext = context;
        mCustomCallBack = customCallBack;
    }

    public Context getContext() {
        return mContext;
    }

    public CustomCallBack getCustomCallBack() {
        return mCustomCallBack;
    }
}
