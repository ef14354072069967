/*
 * Adapter for a grid of currency codes, with one centred TextView per code, built in code rather
 * than inflated. The item at mSelectedPosition gets the chosen colours. Clicks go with their
 * position to the listener set through setOnItemClickListener, and the caller marks the chosen
 * item through setSelectedPosition.
 */
package com.application.mps.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.mps.R;

import java.util.List;

/**
 * The grid of currencies to choose from; the chosen one is drawn in another colour.
 */
public class CurrencyBtnViewAdapter extends RecyclerView.Adapter<CurrencyBtnViewAdapter.ViewHolder> {
    private Context mContext;
    private List<String> mCurrencyList;
    /**
     * Starts at 0, so the first currency is shown as chosen until the caller sets another
     * position.
     */
    private int mSelectedPosition = 0;
    private onClickListener mOnClickListener;

    public interface onClickListener {
        void onItemClick(int position, View view);
    }

    public CurrencyBtnViewAdapter(Context context, List<String> currencyList) {
        mContext = context;
        mCurrencyList = currencyList;
    }

    public void setOnItemClickListener(onClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * This only records the position. The colours change when rows are bound again, for example
     * after the caller notifies the adapter.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        // The padding values are in pixels.
        textView.setPadding(0, 24, 0, 24);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        boolean isSelected = position == mSelectedPosition;
        holder.mText.setText(mCurrencyList.get(position));
        // Both colours are set on every bind, chosen or not. A recycled view would otherwise keep
        // the colours of the row it showed before.
        holder.mText.setBackgroundColor(ContextCompat.getColor(mContext, isSelected ? R.color.currency_selected : R.color.currency_normal));
        holder.mText.setTextColor(ContextCompat.getColor(mContext, isSelected ? R.color.currency_selected_text : R.color.currency_text));
        holder.mText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come before a listener is set are ignored.
                if (mOnClickListener != null) {
                    // The position is read at click time, so it stays correct after items move. It
                    // can be RecyclerView.NO_POSITION right after notifyDataSetChanged, until the
                    // next layout.
                    mOnClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCurrencyList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mText;

        ViewHolder(TextView itemView) {
            super(itemView);
            mText = itemView;
        }
    }
}
