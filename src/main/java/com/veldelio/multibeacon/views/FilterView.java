/*
 * A collapsible filter bar with a text field for name or MAC text, a seek bar for an RSSI floor,
 * and a summary line for the active filter. Text edits and seek bar moves update textFilter and
 * curProgress and rebuild the summary by the same four-way rule. Callers read the two values
 * through the getters. Tapping the summary row or the translucent background toggles the panel
 * through setHide, which also moves focus and shows or hides the soft keyboard. The panel starts
 * hidden.
 */
package com.veldelio.multibeacon.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldelio.beaconset.R;

public class FilterView extends RelativeLayout implements View.OnClickListener {

    private View filterPanel;
    private TextView filterShowView;
    private ImageView noFilterIcon;
    private View transBackground;
    /**
     * -100 means no RSSI floor in the summary rules.
     */
    private int curProgress = -100;
    private String textFilter = "";

    private EditText macNameEdit;
    private SeekBar rssiSeekBar;
    private TextView rssiText;
    private ImageView arrowsIcon;


    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_filter1, this);
        findViews();
        setListeners();
        // Starting hidden calls hideKeyboard, which casts the context to Activity. The view must
        // therefore be inflated with an Activity context or construction throws
        // ClassCastException.
        setHide(true);
    }

    private void setListeners() {
        macNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so input of only spaces counts as no text filter.
                textFilter = s.toString().trim();
                // Summary rules: empty text with -100 shows the no-filter string and hides the
                // delete icon. Text "ab" with -70 shows "ab,-70dBm", and text alone or RSSI alone
                // shows just that part with the icon visible.
                if (TextUtils.isEmpty(textFilter)) {
                    if (curProgress == -100) {
                        filterShowView.setText(getResources().getString(R.string.no_filter));
                        noFilterIcon.setVisibility(INVISIBLE);
                    } else {
                        filterShowView.setText(curProgress + "dBm");
                        noFilterIcon.setVisibility(VISIBLE);
                    }
                } else {
                    if (curProgress == -100) {
                        filterShowView.setText(textFilter);
                    } else {
                        filterShowView.setText(textFilter + "," + curProgress + "dBm");
                    }
                    noFilterIcon.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        rssiSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is offset by 100, so progress 30 becomes -70 dBm. This runs for
                // programmatic changes too, so the summary stays in step after a clear.
                curProgress = progress - 100;
                rssiText.setText(curProgress + "");
                if (TextUtils.isEmpty(textFilter)) {//textfilter为空
                    if (curProgress == -100) {
                        filterShowView.setText(getResources().getString(R.string.no_filter));
                        noFilterIcon.setVisibility(INVISIBLE);
                    } else {
                        filterShowView.setText(curProgress + "dBm");
                        noFilterIcon.setVisibility(VISIBLE);
                    }
                } else {
                    if (curProgress == -100) {
                        filterShowView.setText(textFilter);
                    } else {
                        filterShowView.setText(textFilter + "," + curProgress + "dBm");
                    }
                    noFilterIcon.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void findViews() {
        View rlshowFilterView = findViewById(R.id.rl_show_filter);
        filterPanel = findViewById(R.id.ll_filter);
        transBackground = findViewById(R.id.bg_trans);
        filterShowView = findViewById(R.id.tv_filter_show);
        noFilterIcon = findViewById(R.id.iv_delete);
        macNameEdit = findViewById(R.id.et_mac_name);
        rssiSeekBar = findViewById(R.id.seek_bar_rssi);
        rssiText = findViewById(R.id.tv_rssi);
        ImageView clearIcon = findViewById(R.id.iv_clear);
        arrowsIcon = findViewById(R.id.iv_arrows);
        rlshowFilterView.setOnClickListener(this);
        transBackground.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        noFilterIcon.setOnClickListener(this);
    }

    private void setHide(boolean isHide) {

        filterPanel.setVisibility(isHide ? GONE : VISIBLE);
        transBackground.setVisibility(isHide ? GONE : VISIBLE);
        arrowsIcon.setBackgroundResource(isHide ? R.mipmap.down : R.mipmap.up);
        if (isHide) {
            // While hidden, the field cannot take focus, so it cannot receive typing through the
            // collapsed panel.
            macNameEdit.setFocusable(false);
            macNameEdit.setFocusableInTouchMode(false);
            macNameEdit.clearFocus();
            hideKeyboard();
        } else {
            macNameEdit.setFocusable(true);
            macNameEdit.setFocusableInTouchMode(true);
            macNameEdit.requestFocus();
            showKeyboard();
        }
    }

    //是不是隐藏了
    public boolean isPanelHidden() {
        // Both GONE and INVISIBLE count as hidden.
        return filterPanel.getVisibility() != VISIBLE;
    }

    /**
     * Value in dBm (progress minus 100), not raw progress. It is -100, the seek bar's start, until
     * the seek bar first reports a change.
     */
    public int getCurProgress() {
        return curProgress;
    }

    public String getCurTextfilter() {
        return textFilter;
    }

    //view的点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_show_filter://显示过滤的
            case R.id.bg_trans://trans背景
                // The summary row and the background share one toggle, so tapping outside the open
                // panel collapses it.
                setHide(!isPanelHidden());
                break;
            case R.id.iv_delete:
                // Clears only the text; the TextWatcher then rebuilds the summary, which still
                // shows any RSSI floor.
                macNameEdit.setText("");
                break;
            case R.id.iv_clear:
                macNameEdit.setText("");
                // SeekBar clamps progress below its minimum up to that minimum. The listener fires
                // only if progress actually changes, and with a minimum of 0 this lands on -100
                // dBm after the offset.
                rssiSeekBar.setProgress(-100);
                break;
        }
    }

    public void setOnFilterViewListener(OnFilterViewListener mOnFilterViewListener) {
    }

    //隐藏键盘的
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window's decor view token, so the keyboard hides whichever field holds focus.
        imm.hideSoftInputFromWindow(((Activity) getContext()).getWindow().getDecorView().getWindowToken(), 0);
    }
    //显示键盘的
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline, for
        // example when a hardware keyboard is attached.
        imm.showSoftInput(macNameEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    //接口类
    public interface OnFilterViewListener {
    }
}
