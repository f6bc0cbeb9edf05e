package com.tv.onweb.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tv.onweb.R;

/**
 * An alert with a title, a content text and up to three buttons: confirm, cancel and option.
 * The type colours the title: 0 normal, 1 error, 3 warning.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
    public static final int ERROR_TYPE = 1;
    public static final int WARNING_TYPE = 3;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private int mAlertType;
    private String mTitleText;
    private String mContentText;
    private String mConfirmText;
    private String mCancelText;
    private String mOptionText;
    private boolean mShowCancel = false;
    private boolean mShowOption = false;
    private OnSweetClickListener mConfirmClickListener;
    private OnSweetClickListener mCancelClickListener;
    private OnSweetClickListener mOptionClickListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        mAlertType = alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sweet_alert_dialog);

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(mTitleText);
        title.setTextColor(getContext().getResources().getColor(mAlertType == ERROR_TYPE ? R.color.dialog_error
                : mAlertType == WARNING_TYPE ? R.color.dialog_warning : R.color.dialog_normal));
        if (mContentText != null) {
            TextView content = (TextView) findViewById(R.id.content_text);
            content.setText(mContentText);
            content.setVisibility(View.VISIBLE);
        }
        setButton(R.id.confirm_button, mConfirmText, true);
        setButton(R.id.cancel_button, mCancelText, mShowCancel);
        setButton(R.id.option_button, mOptionText, mShowOption);
    }

    private void setButton(int id, String text, boolean shown) {
        Button button = (Button) findViewById(id);
        if (text != null)
            button.setText(text);
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        OnSweetClickListener listener = v.getId() == R.id.confirm_button ? mConfirmClickListener
                : v.getId() == R.id.cancel_button ? mCancelClickListener : mOptionClickListener;
        if (listener != null)
            listener.onClick(this);
        else
            dismiss();
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleText = text;
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentText = text;
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirmText = text;
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancelText = text;
        return this;
    }

    public SweetAlertDialog setOptionText(String text) {
        mOptionText = text;
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        mShowCancel = show;
        return this;
    }

    public SweetAlertDialog showOptionButton(boolean show) {
        mShowOption = show;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setOptionClickListener(OnSweetClickListener listener) {
        mOptionClickListener = listener;
        return this;
    }
}
