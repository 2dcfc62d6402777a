/*
 * Stand-in for the outside BlurringView library view, which no package registry serves. The app only
 * declares a field of this type and never calls it, so this is a plain view with no blurring.
 */
package com.fivehundredpx.android.blur;

import android.content.Context;
import android.view.View;

public class BlurringView extends View {
    public BlurringView(Context context) {
        super(context);
    }
}
