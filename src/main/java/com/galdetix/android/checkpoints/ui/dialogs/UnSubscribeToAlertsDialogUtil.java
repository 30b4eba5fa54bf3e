/*
 * Shows a Yes/No dialog, queued on the map view with post, that asks whether to stop a feed's
 * motion alerts and reports the answer through IOnSubscription. Yes calls onConfirm with null
 * because no sound is chosen here, so an IOnSubscription shared with the subscribe dialog must
 * accept a null name; No calls onCancel.
 */
package com.galdetix.android.checkpoints.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.maps.MapView;

/**
 * Confirms the end of a feed's motion alert subscription.
 */
public class UnSubscribeToAlertsDialogUtil {

    public static void showUnSubscribeToAlertsDialog(final Context context, final MapView mapView,
                                                     final Resources resources,
                                                     final SharedPreferences sharedPreferences,
                                                     final IOnSubscription callback) {
        // The dialog is built on the view's thread after this method has returned.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();
                alertDialog.setTitle("Unsubscribe From Motion Alerts");
                alertDialog.setMessage("Do you want to stop the motion alerts of this feed?");
                alertDialog.setIcon(new BitmapDrawable(BitmapFactory.decodeResource(resources,
                        R.drawable.checkpoints_white_alpha_80_80)));
                // Back and outside touches are ignored, so the dialog closes only through Yes or
                // No, and each button dismisses it before calling its callback.
                alertDialog.setCancelable(false);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onConfirm(null);
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onCancel();
                    }
                });
                alertDialog.show();
            }
        });
    }
}
