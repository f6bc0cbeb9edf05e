/*
 * Edits the name and URL of one ServerInfo in a dialog. onCreate inflates the layout, fills the
 * fields from the server and wires OK and Cancel to the caller's callback. OK runs getServerInfo,
 * which writes the edits back into the same ServerInfo object and hands it to OnClicked. Cancel
 * calls OnCancel, and neither button dismisses the dialog in this code. A hidden server shows a
 * masked, non-focusable URL and keeps its stored name and URL. Enter in either text field toggles
 * the soft keyboard.
 */
package com.tv.onweb.tvonlinew;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tv.onweb.R;
import com.tv.onweb.bean.ServerInfo;

class ServerDialog
        extends AlertDialog
        implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher {

    /**
     * OnClicked receives the server after the dialog's edits have been applied to it.
     */
    public interface OnConfirmClickedCallback {
        void OnClicked(ServerInfo info);

        void OnCancel();
    }

    // MAIN VARIABLES -----------------------------------------------------------------------------
    private Context mContext;
    /**
     * Edited in place, so the caller's ServerInfo object itself changes when OK is pressed.
     */
    private ServerInfo mServer;
    private View mView;
    private Button mOkButton;
    private Button mCancelButton;
    private EditText mServerName;
    private EditText mServerPath;
    /**
     * With a null callback, neither button has any effect, and OK does not even read the fields.
     */
    private OnConfirmClickedCallback mButtonClickedCallback = null;

    // CONSTRUCTOR --------------------------------------------------------------------------------
    protected ServerDialog(Context context, ServerInfo server, OnConfirmClickedCallback listener) {
        super(context);

        mServer = server;
        mContext = context;
        this.mButtonClickedCallback = listener;
    }

    // OVERRIDE FUNCTIONS -------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mView = this.getLayoutInflater().inflate(R.layout.server_dialog, null);
        // Zero spacing on all four sides; setView must run before super.onCreate so the custom
        // view is in place when the dialog builds its content.
        this.setView(mView, 0, 0, 0, 0);


        LinearLayout serverPassLayout = (LinearLayout) mView.findViewById(R.id.server_group_view_id);
        serverPassLayout.setBackgroundResource(R.drawable.gray_rectangle_background);
        mServerName = (EditText) mView.findViewById(R.id.edit_title);
        mServerPath = (EditText) mView.findViewById(R.id.edit_url);

        mServerName.setText(mServer.getName());

        mOkButton = (Button) mView.findViewById(R.id.function_button_ok);
        mOkButton.setText(R.string.dialog_ok);

        mCancelButton = (Button) mView.findViewById(R.id.function_button_cancel);
        mCancelButton.setText(R.string.dialog_cancel);

        // BUTTON CLICK LISTENERS -------------------------------------------------------
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonClickedCallback != null) {
                    // Reassigns the field to the object getServerInfo returns, which is the same
                    // object with its fields updated.
                    mServer = getServerInfo();
                    mButtonClickedCallback.OnClicked(mServer);
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonClickedCallback != null) {
                    mButtonClickedCallback.OnCancel();
                }
            }
        });

        // Hidden servers never show their real URL and cannot be focused for editing;
        // getServerInfo leaves their name and URL untouched.
        if (mServer.isHide()) {
            mServerPath.setText("****************");
            mServerPath.setFocusable(false);
        } else
            mServerPath.setText(mServer.getUrl());

        // Added after the initial setText, so filling the field does not notify this watcher.
        mServerName.addTextChangedListener(this);
        super.onCreate(savedInstanceState);

        // getUrl must be non-null or this throws. An empty URL moves focus to the path field.
        if (mServer.getUrl().isEmpty())
            mServerPath.requestFocus();

        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Only Enter is handled. Returning false lets the dialog go on to process every
                // key as usual.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        View focusedView = mView.findFocus();
                        if (focusedView != null) {
                            if (focusedView.getId() == R.id.edit_title || focusedView.getId() == R.id.edit_url) {
                                // A failure while toggling the keyboard is ignored so the key
                                // still passes through.
                                try {
                                    InputMethodManager inputMethodManager =
                                            (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (inputMethodManager != null) {
                                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Empty interface implementations; the buttons use their own anonymous listeners.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private ServerInfo getServerInfo() {
        // A hidden server is only marked enabled.
        if (mServer.isHide()) {
            mServer.setEnabled(true);
        } else {
            mServer.setName(mServerName.getText().toString());
            String url = mServerPath.getText().toString();
            if (!url.startsWith("http"))
                url = "http://" + url;

            if (!url.equalsIgnoreCase(mServer.getUrl()))
                mServer.setUrl(url);
            mServer.setEnabled(true);
        }

        return mServer;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
