/*
 * A red RelativeLayout holding a full-size green panel and a platform add icon. Its onLayout
 * bypasses RelativeLayout's rules and puts both children in the same 300 by 300 pixel square at
 * the top left.
 */
package com.brilevex.divingphotopro.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LockView extends RelativeLayout {

    public LockView(Context context) {
        super(context);
        setClickable(true);
        setBackgroundColor(Color.TRANSPARENT);

        // This later call replaces the transparent background set above.
        setBackgroundColor(Color.RED);

        RelativeLayout base = new RelativeLayout(context);
        RelativeLayout.LayoutParams rP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        base.setBackgroundColor(Color.GREEN);
        base.setLayoutParams(rP);
        RelativeLayout.LayoutParams iP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView icon = new ImageView(context);
        icon.setBackgroundResource(android.R.drawable.ic_menu_add);
        icon.setLayoutParams(iP);
        addView(base);
        addView(icon);

    }


    /**
     * Expects exactly the two children added by the constructor. The fixed bounds ignore l, t, r,
     * b and the measured sizes, so both children get 300 by 300 px on any screen.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = this.getChildAt(0),
                child2 = this.getChildAt(1);
        child.layout(0, 0, 300, 300);
        child2.layout(0, 0, 300, 300);

    }

}
