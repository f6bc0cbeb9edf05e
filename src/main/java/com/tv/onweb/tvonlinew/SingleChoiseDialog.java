package com.tv.onweb.tvonlinew;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.tv.onweb.R;

/**
 * Shows a single-choice list at once. OK reports the chosen item, and only when one is chosen;
 * Cancel reports that nothing was chosen.
 */
public abstract class SingleChoiseDialog {
    public AlertDialog mDialog;
    private int mChecked;

    public SingleChoiseDialog(Context context, String[] items, int checked) {
        mChecked = checked;
        mDialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mChecked = which;
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mChecked >= 0)
                            onSetPositiveButton(mChecked);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSetNegativeButton();
                    }
                })
                .create();
        mDialog.show();
        onSetMessage(mDialog.getListView());
    }

    public abstract void onSetMessage(View v);

    public abstract void onSetPositiveButton(int choiceItem);

    public abstract void onSetNegativeButton();

    public void dismissDialog() {
        mDialog.dismiss();
    }
}
