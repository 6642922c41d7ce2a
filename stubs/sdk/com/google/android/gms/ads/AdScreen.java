/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: an opened ad, shown as a plain
 * full-screen dialog with a Close button. Closing it reports onAdClosed.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

final class AdScreen {

    private AdScreen() {
    }

    static Dialog open(Context context, String adUnitId, final AdListener listener) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Button close = new Button(context);
        close.setText("Close ad " + adUnitId);
        close.setBackgroundColor(Color.rgb(255, 224, 130));
        close.setTextColor(Color.BLACK);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(close);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAdClosed();
            }
        });
        dialog.show();
        return dialog;
    }
}
