package com.brilevex.divingphotopro;

import android.content.Context;
import android.widget.SeekBar;

/**
 * The seek bar type of MainActivity's lock slider field.
 */
public class ProtectedSeekBar extends SeekBar {
    public ProtectedSeekBar(Context context) {
        super(context);
    }
}
