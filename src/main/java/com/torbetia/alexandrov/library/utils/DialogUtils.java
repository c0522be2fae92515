package com.torbetia.alexandrov.library.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.torbetia.alexandrov.library.R;

public class DialogUtils {

    /**
     * Callbacks of showDialog; each does nothing unless overridden.
     */
    public static abstract class ShowDialogListener {
        public void initLayout(View vLayout) {
        }

        public void onClickPositiveButton() {
        }

        public void onClickNegativeButton() {
        }
    }

    /**
     * A message with an OK button that calls the listener (which may be null) and closes it.
     */
    public static void showErrorMessage(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, listener)
                .show();
    }

    /**
     * Shows the layout as a dialog. The views btn_positive and btn_negative, where the layout has
     * them, call the listener and then close the dialog.
     */
    public static void showDialog(Activity activity, @LayoutRes int layoutId, boolean cancelable, final ShowDialogListener listener) {
        View vLayout = activity.getLayoutInflater().inflate(layoutId, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(vLayout)
                .setCancelable(cancelable)
                .create();
        listener.initLayout(vLayout);
        View btnPositive = vLayout.findViewById(R.id.btn_positive);
        if (btnPositive != null) {
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClickPositiveButton();
                    dialog.dismiss();
                }
            });
        }
        View btnNegative = vLayout.findViewById(R.id.btn_negative);
        if (btnNegative != null) {
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClickNegativeButton();
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }
}
