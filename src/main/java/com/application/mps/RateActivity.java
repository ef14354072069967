/*
 * Shows exchange rates of every listed currency against one chosen base currency, scaled by an
 * amount the user types. Each onResume asks ApiManager for fresh rates. The result comes back
 * through the shared CustomCallBack to onApiResult, which calls initListData to rebuild the list
 * from the rate data Utility holds. Typing an amount only updates mMoney and pushes it into the
 * existing adapter through setListData. Picking a currency in the grid changes mCurrencyType, but
 * the list is rebuilt around it only when the confirm button is pressed. The isActivityChange flag
 * blocks further clicks once a switch to another screen has begun.
 */
package com.application.mps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.application.mps.adapter.CurrencyBtnViewAdapter;
import com.application.mps.adapter.CurrencyViewAdapter;
import com.application.mps.object.CurrencyInfo;
import com.application.mps.util.ApiManager;
import com.application.mps.util.ConstantValue;
import com.application.mps.util.CustomCallBack;
import com.application.mps.util.DividerItemDecoration;
import com.application.mps.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class RateActivity extends Activity implements View.OnClickListener, CustomCallBack.ApiCallback {
    private final String TAG = getClass().getSimpleName();
    private List<CurrencyInfo> mCurrencyInfoList;
    private PercentRelativeLayout mMenuLayout;
    private PercentRelativeLayout mSelectLayout;
    private Button mCurrencyBtn;
    private RecyclerView mCurrencyBtnView;
    private CurrencyBtnViewAdapter mCurrencyBtnViewAdapter;
    private RecyclerView mCurrencyView;
    private CurrencyViewAdapter mCurrencyViewAdapter;
    /**
     * Base currency the list is quoted against; it stays USD until the user picks another and
     * confirms.
     */
    private String mCurrencyType = ConstantValue.CURRENCY_USD;
    /**
     * Amount entered by the user; it is 0 for empty or unparsable input.
     */
    private double mMoney = 0;
    private CustomCallBack mCustomCallBack;
    private ApiManager mApiManager;
    /**
     * Set when a navigation to the weather or conversion screen starts, so a second tap cannot
     * start it again; cleared in onResume.
     */
    private boolean isActivityChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.checkLanguage(this);
        setContentView(R.layout.activity_rate);

        // The callback object is shared. This activity registers as its API listener here, and the
        // ApiManager constructor registers itself as its network listener. Network results
        // therefore pass through ApiManager before they reach onApiResult.
        mCustomCallBack = new CustomCallBack();
        mCustomCallBack.setApiCallback(this);
        mApiManager = new ApiManager(this, mCustomCallBack);

        findViews();
    }

    private void findViews() {
        Button menuBtn = findViewById(R.id.menu_btn);
        menuBtn.setOnClickListener(this);
        Button homeBtn = findViewById(R.id.home_btn);
        homeBtn.setOnClickListener(this);
        Button weatherBtn = findViewById(R.id.weather);
        weatherBtn.setOnClickListener(this);
        Button rateBtn = findViewById(R.id.rate);
        rateBtn.setOnClickListener(this);
        Button conversionBtn = findViewById(R.id.conversion);
        conversionBtn.setOnClickListener(this);
        Button logoutBtn = findViewById(R.id.logout);
        logoutBtn.setOnClickListener(this);
        mCurrencyBtn = findViewById(R.id.currency_btn);
        mCurrencyBtn.setOnClickListener(this);
        Button confirmBtn = findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(this);
        EditText inputEdit = findViewById(R.id.input_edit);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, and text that Double.valueOf rejects (such as a lone "-" or "."),
                // both reset the amount to 0 rather than keeping the previous value.
                if (s.toString().equals("")) {
                    mMoney = 0;
                } else {
                    try {
                        mMoney = Double.valueOf(s.toString());
                    } catch (NumberFormatException e) {
                        mMoney = 0;
                    }
                }
                // This only refreshes an adapter that already exists. Before the first rate result
                // there is no adapter, and the amount simply waits in mMoney until initListData
                // passes it on.
                setListData();
            }
        });

        mMenuLayout = findViewById(R.id.menu_layout);
        mMenuLayout.setOnClickListener(this);
        mSelectLayout = findViewById(R.id.select_layout);
        mSelectLayout.setOnClickListener(this);
        mCurrencyBtnView = findViewById(R.id.currency_btn_view);
        mCurrencyBtnView.addItemDecoration(new DividerItemDecoration(this, R.drawable.shape_currency_divider));
        // The selectable currencies come from Utility.getCurrencyList(), shown in four vertical
        // columns.
        mCurrencyBtnViewAdapter = new CurrencyBtnViewAdapter(this, Utility.getCurrencyList());
        mCurrencyBtnView.setAdapter(mCurrencyBtnViewAdapter);
        mCurrencyBtnView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mCurrencyBtnViewAdapter.setOnItemClickListener(new CurrencyBtnViewAdapter.onClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // A tap only records the code and moves the highlight; the rate list and the
                // button label change when confirm_btn is pressed.
                mCurrencyType = Utility.getCurrencyList().get(position);
                mCurrencyBtnViewAdapter.setSelectedPosition(position);
                mCurrencyBtnViewAdapter.notifyDataSetChanged();
            }
        });
        mCurrencyView = findViewById(R.id.currency_view);
        mCurrencyView.addItemDecoration(new DividerItemDecoration(this, R.drawable.shape_language_divider));
        mCurrencyView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clear the navigation guard on return, then request rates every time the screen becomes
        // visible. The list is built only when the success callback arrives.
        isActivityChange = false;
        mApiManager.getRate();
    }

    /**
     * Rebuilds the list relative to mCurrencyType. It first finds the base currency's stored rate,
     * then divides each other currency's rate by it. For example, stored rates of 1 for USD and
     * 0.9 for EUR with EUR as base give a USD entry of 1 / 0.9 ≈ 1.111. The base currency itself
     * is left out of the list.
     */
    private void initListData() {
        List<CurrencyInfo> currencyList = Utility.getCurrencyInfoList();
        // No rate data is stored yet, so the current list and adapter are left untouched.
        if (currencyList == null) {
            return;
        }
        mCurrencyInfoList = new ArrayList<>();
        String baseRate = "";
        // If several entries have the base type, the last one's rate is used.
        for (int i = 0; i < currencyList.size(); i++) {
            if (currencyList.get(i).getCurrencyType().equals(mCurrencyType)) {
                baseRate = currencyList.get(i).getRate();
            }
        }
        for (int i = 0; i < currencyList.size(); i++) {
            if (!currencyList.get(i).getCurrencyType().equals(mCurrencyType)) {
                String type = currencyList.get(i).getCurrencyType();
                double rate = Double.valueOf(currencyList.get(i).getRate()) / Double.valueOf(baseRate);
                CurrencyInfo info = new CurrencyInfo(type, String.valueOf(rate));
                mCurrencyInfoList.add(info);
            }
        }

        // The adapter is created once, on the first build, and reused afterwards; setListData
        // relies on it existing.
        if (mCurrencyViewAdapter == null) {
            mCurrencyViewAdapter = new CurrencyViewAdapter(this, mCurrencyInfoList, mCurrencyType, mMoney);
            mCurrencyView.setAdapter(mCurrencyViewAdapter);
        } else if (mCurrencyViewAdapter != null) {
            mCurrencyViewAdapter.setCurrencyList(mCurrencyInfoList, mCurrencyType, mMoney);
            mCurrencyViewAdapter.notifyDataSetChanged();
        }
    }

    private void setListData() {
        if (mCurrencyViewAdapter != null) {
            mCurrencyViewAdapter.setCurrencyList(mCurrencyInfoList, mCurrencyType, mMoney);
            mCurrencyViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the chosen currency code to its symbol string resource; a code not listed here leaves
     * the currency button with an empty label.
     */
    private String getSymbol() {
        String symbol = "";
        if (mCurrencyType.equals(ConstantValue.CURRENCY_USD)) {
            symbol = getString(R.string.usd_symbol);
        } else if (mCurrencyType.equals(ConstantValue.CURRENCY_MYR)) {
            symbol = getString(R.string.myr_symbol);
        } else if (mCurrencyType.equals(ConstantValue.CURRENCY_VND)) {
            symbol = getString(R.string.vnd_symbol);
        } else if (mCurrencyType.equals(ConstantValue.CURRENCY_EUR)) {
            symbol = getString(R.string.eur_symbol);
        } else if (mCurrencyType.equals(ConstantValue.CURRENCY_GBP)) {
            symbol = getString(R.string.gbp_symbol);
        } else if (mCurrencyType.equals(ConstantValue.CURRENCY_SGD)) {
            symbol = getString(R.string.sgd_symbol);
        } else if (mCurrencyType.equals(ConstantValue.CURRENCY_HKD)) {
            symbol = getString(R.string.hkd_symbol);
        } else if (mCurrencyType.equals(ConstantValue.CURRENCY_CNY)) {
            symbol = getString(R.string.cny_symbol);
        } else if (mCurrencyType.equals(ConstantValue.CURRENCY_KHR)) {
            symbol = getString(R.string.khr_symbol);
        }
        return symbol;
    }

    /**
     * Back presses are ignored; the screen is left only through the menu's home, weather,
     * conversion or logout entries.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        // Once a navigation to weather or conversion has begun, every click is ignored until
        // onResume clears the flag.
        if (!isActivityChange) {
            switch (v.getId()) {
                case R.id.menu_btn:
                    if (mMenuLayout.isShown()) {
                        mMenuLayout.setVisibility(View.INVISIBLE);
                    } else {
                        mMenuLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.home_btn:
                    finish();
                    break;
                case R.id.weather:
                    isActivityChange = true;
                    Intent intent = new Intent();
                    intent.setClass(this, WeatherActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.rate:
                    // This screen is the rate screen, so its own menu entry only closes the menu.
                    if (mMenuLayout.isShown()) {
                        mMenuLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.conversion:
                    isActivityChange = true;
                    Intent intent_convert = new Intent();
                    intent_convert.setClass(this, ConvertActivity.class);
                    startActivity(intent_convert);
                    finish();
                    break;
                case R.id.logout:
                    Intent intent_logout = new Intent();
                    intent_logout.setClass(this, MainActivity.class);
                    startActivity(intent_logout);
                    finish();
                    break;
                case R.id.currency_btn:
                    mSelectLayout.setVisibility(View.VISIBLE);
                    break;
                // Confirm closes the picker, relabels the currency button and rebuilds the list
                // against the new base using the rates already downloaded; no new request is made.
                case R.id.confirm_btn:
                    if (mSelectLayout.isShown()) {
                        mSelectLayout.setVisibility(View.INVISIBLE);
                    }
                    mCurrencyBtn.setText(getSymbol());
                    initListData();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onApiResult(boolean isSuccess, String action, String msg) {
        if (isSuccess) {
            if (action.equals(ConstantValue.API_GET_RATE)) {
                initListData();
            }
        }
    }
}
