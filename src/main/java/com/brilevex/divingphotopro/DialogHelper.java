/*
 * Shows a dialog whose NumberPicker lists text and starts at startPositon. OK reports the chosen
 * index through callback.finish and Cancel calls callback.cancel; both then dismiss the dialog.
 */
package com.brilevex.divingphotopro;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

public class DialogHelper {
    public static void showDialogWithPicker(Context context, String title,
                                            final String[] text, int startPositon, final DialogCallback callback) {

        final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Dialog);

        dialog.setTitle(title);

        dialog.setContentView(R.layout.dcp_picker_dialog);
        Button ok = (Button) dialog.findViewById(R.id.picker_dialog_ok);
        Button cancel = (Button) dialog.findViewById(R.id.picker_dialog_cancel);

        final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.pikcer_dialog_picker);
        picker.setMinValue(0);
        // Values are indices 0 to text.length - 1, so callback.finish receives an index into text,
        // not the string.
        picker.setMaxValue(text.length - 1);
        picker.setDisplayedValues(text);
        picker.setValue(startPositon);
        // No wrap: scrolling stops at the first and last entries.
        picker.setWrapSelectorWheel(false);

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callback.finish(picker.getValue());
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callback.cancel();
                dialog.dismiss();
            }
        });

        // Same XOR toggling as in AlertActivity: each flag turns on only if the dialog window did
        // not already have it.
        int newUiOptions = dialog.getWindow().getDecorView().getSystemUiVisibility();
        newUiOptions = (newUiOptions ^ View.SYSTEM_UI_FLAG_FULLSCREEN);
        newUiOptions = (newUiOptions ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        newUiOptions = (newUiOptions ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        dialog.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

        dialog.show();
    }
}
