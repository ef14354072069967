/*
 * Immutable pair of a currency code and its rate. The rate is kept as text and parsed again
 * wherever amounts are multiplied.
 */
package com.application.mps.object;

public class CurrencyInfo {
    private String mCurrencyType;
    private String mRate;

    public CurrencyInfo(String currencyType, String rate) {
        mCurrencyType = currencyType;
        mRate = rate;
    }

    public String getCurrencyType() {
        return mCurrencyType;
    }

    public String getRate() {
        return mRate;
    }
}
