/*
 * Adapter for the converted amounts, with each row built in code as three equal-width TextViews:
 * the code, the rate line and the amount. setCurrencyList replaces the list, the chosen currency
 * code and the typed amount together. Each bind multiplies that amount by the row's rate.
 */
package com.application.mps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.mps.object.CurrencyInfo;
import com.application.mps.util.Utility;

import java.util.List;

/**
 * One row per other currency: its code, its rate against the chosen currency, and the typed
 * amount in it.
 */
public class CurrencyViewAdapter extends RecyclerView.Adapter<CurrencyViewAdapter.ViewHolder> {
    private Context mContext;
    private List<CurrencyInfo> mCurrencyList;
    private String mCurrencyType;
    private double mMoney;

    public CurrencyViewAdapter(Context context, List<CurrencyInfo> currencyList, String currencyType, double money) {
        mContext = context;
        setCurrencyList(currencyList, currencyType, money);
    }

    /**
     * This does not notify the adapter; the caller must refresh the list before the new values
     * show.
     */
    public void setCurrencyList(List<CurrencyInfo> currencyList, String currencyType, double money) {
        mCurrencyList = currencyList;
        mCurrencyType = currencyType;
        mMoney = money;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(mContext);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(16, 24, 16, 24);
        for (int i = 0; i < 3; i++) {
            // A width of 0 with weight 1 gives each of the three views a third of the row.
            row.addView(new TextView(mContext), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CurrencyInfo info = mCurrencyList.get(position);
        // The rate is kept as text and parsed on every bind. JsonParser writes it with
        // String.valueOf of a double, so it always parses back.
        double rate = Double.valueOf(info.getRate());
        holder.mType.setText(info.getCurrencyType());
        holder.mRate.setText("1 " + mCurrencyType + " = " + Utility.getNumberFormat(info.getRate(), true));
        // For 100 typed and a rate of 30.5, the value handed to Utility.getNumberFormat is 3050.0.
        holder.mMoney.setText(Utility.getNumberFormat(String.valueOf(mMoney * rate), false));
    }

    @Override
    public int getItemCount() {
        return mCurrencyList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mType;
        private TextView mRate;
        private TextView mMoney;

        ViewHolder(LinearLayout row) {
            super(row);
            // Children are read back by index, so the order in which they were added decides which
            // view is the type, the rate and the amount.
            mType = (TextView) row.getChildAt(0);
            mRate = (TextView) row.getChildAt(1);
            mMoney = (TextView) row.getChildAt(2);
        }
    }
}
