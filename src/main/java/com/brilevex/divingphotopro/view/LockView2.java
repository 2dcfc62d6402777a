/*
 * Shows a draggable icon and a ring, both centred 70 dp from the left and 50 dp above the bottom,
 * inside a single RelativeLayout child. The constructor builds the views and the touch handler,
 * and the first onMeasure, once the height is known, sets their sizes and start margins. The icon
 * follows the finger within 250 dp of that centre and is pinned to the 250 dp circle beyond it.
 * Releasing past 250 dp removes this view from its parent, while a shorter release returns the
 * icon to its start. addedCount counts constructed instances minus detached ones.
 */
package com.brilevex.divingphotopro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LockView2 extends ViewGroup {

    Context context;
    boolean isCreated;
    RelativeLayout child;
    ImageView mIcon, lockArea;

    /**
     * Raised by every constructor call and lowered in onDetachedFromWindow, and shared by all
     * instances.
     */
    public static int addedCount = 0;

    public LockView2(Context context)
    {
        super(context);
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(true);

        isCreated = false;
        metrics = new DisplayMetrics();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int realIconD = getDPI(mIconDiameter, metrics), realRing = getDPI(ringDiameter, metrics);

        Log.v("0","mIcon " + realIconD + " ring " + realRing);

        relLayout = new RelativeLayout(context);

        mIcon = new ImageView(context);
        mIcon.setBackgroundResource(android.R.drawable.ic_menu_add);

        GradientDrawable ring = new GradientDrawable();
        ring.setColor(Color.TRANSPARENT);
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(dpToPx(2), Color.parseColor("#DDEEEEEE"));
        // The drawable's intrinsic size is 560 dp (535 plus half of 50), but onMeasure later sets
        // lockArea's params to 535 dp.
        ring.setSize(dpToPx(ringDiameter+mIconDiameter/2), dpToPx(ringDiameter+mIconDiameter/2));

        lockArea = new ImageView(context);
        lockArea.setImageDrawable(ring);

        // Clickable so that, with the listener returning false, the icon's own touch handling
        // consumes the down event and the move and up events keep arriving.
        mIcon.setClickable(true);
        mIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                    int x = (int) motionEvent.getRawX();
                    int y = (int) motionEvent.getRawY();


                    Log.v("0","pos " +x+ " "+ y + " "+ "org " + downX + " " + downY);

                    // Distances are measured in pixels from the fixed start centre, not from where
                    // the finger went down. At 480 dpi the 250 dp limit is 750 px.
                    if (calDistance(x, y, downX, downY) > getDPI(250, metrics)) {
                        double realDis = calDistance(x, y, downX, downY);
                        // calLimit scales each axis separately, so the icon's top left lands 250
                        // dp from its start top left, along the finger's direction.
                        changePosition(calLimit(realDis, x, downX, getDPI(getMIconStartX(), metrics)), calLimit(realDis, y, downY, getDPI(getMIconStartY(), metrics)));

                    } else {
                     // Subtracting half the icon diameter centres the icon on the finger's raw
                     // screen position.
                     changePosition(x - getDPI(mIconDiameter/2,metrics), y - getDPI(mIconDiameter/2,metrics));
                    }

                    invalidate();



                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // downX and downY are set to the fixed start centre in pixels, whatever point
                    // was actually touched.
                    downX = getDPI(getStartX(), metrics);
                    downY = getDPI(getStartY(), metrics);
                    Log.v("0","start " + downX + " " + downY);

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    int upX = (int) motionEvent.getRawX();
                    int upY = (int) motionEvent.getRawY();


                    Log.v("0","y2:" + upY + " y1:" + downY + " x2:" + upX + " x1" + downX);
                    double d = calDistance(upX,upY,downX,downY);
                    Log.v("0","d:"+d);
                    // Removing the view triggers onDetachedFromWindow, which lowers addedCount,
                    // and the parent must be a ViewGroup for this cast.
                    if (d > getDPI(250, metrics)) {
                        ((ViewGroup) LockView2.this.getParent()).removeView(LockView2.this);
                    } else {
                        // reset position
                        changePosition(getDPI(getMIconStartX(), metrics), getDPI(getMIconStartY(),metrics));
                        invalidate();
                    }
                }
                return false;
            }
        });

        relLayout.addView(mIcon);
        relLayout.addView(lockArea);
        addView(relLayout);

        addedCount ++;
    }

    /**
     * Maps one axis of a touch beyond the limit onto the 250 dp circle. The offset from center is
     * scaled by 250 over the total distance in dp and applied to locat. Example at scale 3: center
     * 210 px, real 1110 px on a purely horizontal drag, and realDis 900 px, which is 300 dp. The
     * 300 dp offset becomes 250, locat 135 px is 45 dp, and the result is 295 dp, or 885 px.
     * Callers pass only distances above 250 dp, so d is never zero.
     */
    public int calLimit(double realDis, int real, int center, int locat)
    {
        double d = pxToDp((int) realDis);
        int realDp = pxToDp(real), centerDp = pxToDp(center), locatDp = pxToDp(locat);
        int result = (int) (Math.abs(realDp - centerDp) * 250 / d);
        Log.v("0", "result " + result);
        if (realDp > centerDp)
            result = result + locatDp;
        else if (realDp < centerDp)
            result = locatDp - result;
        else
            result = locatDp;

        Log.v("0", "result2 " + result);

        return getDPI(result, metrics);
    }


    /**
     * Euclidean distance between the two points, in the same units as the inputs.
     */
    public double calDistance(int x, int y, int endX,int endY)
    {
       double d2 = Math.pow(y-endY,2);
       double d1 = Math.pow(x-endX,2);
        double d = Math.sqrt(d1+d2);
       return d;
    }

    int downX, downY;

    /**
     * Margins are pixels within relLayout. setLayoutParams requests a new layout, so the icon
     * moves on the next pass.
     */
    public void changePosition(int newX, int newY) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIcon.getLayoutParams();
        params.leftMargin = newX;
        params.topMargin = newY;
        mIcon.setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    int phoneWidth, phoneHeight;

    /**
     * Sizes in dp, which getDPI converts to pixels.
     */
    int mIconDiameter = 50, ringDiameter = 535;

    /**
     * Sets up the margins only once: the start Y needs phoneHeight from the measure spec, and
     * later passes must not undo a drag.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        phoneWidth = MeasureSpec.getSize(widthMeasureSpec);
        phoneHeight = MeasureSpec.getSize(heightMeasureSpec);
        child = (RelativeLayout) getChildAt(0);

        if (isCreated == false) {
            // mIcon and lockArea already hold the default RelativeLayout params generated when
            // they were added to relLayout, so these casts hold.
            RelativeLayout.LayoutParams mIconParams = (RelativeLayout.LayoutParams) mIcon.getLayoutParams();

            mIconParams.width = getDPI(mIconDiameter, metrics);
            mIconParams.height = getDPI(mIconDiameter, metrics);

            mIconParams.leftMargin = getDPI(getMIconStartX(),metrics);
            mIconParams.topMargin = getDPI(getMIconStartY(), metrics);

            Log.v("0","abc " + getDPI(getMIconStartX(),metrics) + " " + getDPI(getMIconStartY(), metrics));

            RelativeLayout.LayoutParams ringParams = (RelativeLayout.LayoutParams) lockArea.getLayoutParams();
            ringParams.width = getDPI(ringDiameter, metrics);
            ringParams.height = getDPI(ringDiameter, metrics);

            ringParams.leftMargin = getDPI(getRingStartX(),metrics);
            ringParams.topMargin = getDPI(getRingStartY(),metrics);


            isCreated = true;
        }

        // The child gets the same specs as this view, so it fills whatever space the parent gives.
        child.measure(widthMeasureSpec, heightMeasureSpec);

        Log.v("0","icon " + ((RelativeLayout.LayoutParams) child.getChildAt(0).getLayoutParams()).leftMargin + " " + ((RelativeLayout.LayoutParams) child.getChildAt(0).getLayoutParams()).topMargin);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        addedCount --;
    }

    /**
     * Places the only child at the top left at its measured size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        child = (RelativeLayout) getChildAt(0);
        child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    DisplayMetrics metrics;
    WindowManager windowManager;

    RelativeLayout relLayout;

    /**
     * Left edge of the icon in dp, chosen so that its centre is at getStartX(). The ring getters
     * do the same with the ring's diameter.
     */
    public int getMIconStartX() {
        return 70 - mIconDiameter / 2;
    }

    /**
     * phoneHeight is 0 until the first onMeasure, so this value is only meaningful after it.
     */
    public int getMIconStartY() {
        return pxToDp(phoneHeight) - 50 - mIconDiameter / 2;
    }

    public int getRingStartX() {
        return 70 - ringDiameter / 2;
    }

    public int getRingStartY() {
        return pxToDp(phoneHeight) - 50 - ringDiameter / 2;
    }

    public int getStartX() {
        return 70;
    }

    public int getStartY() {
        return pxToDp(phoneHeight) - 50;
    }

    /**
     * Converts dp to px in integer arithmetic, multiplying before dividing, so 50 dp at 480 dpi
     * gives 150 px.
     */
    public static int getDPI(int size, DisplayMetrics metrics) {

        return metrics.densityDpi * size / 160;
    }

    /**
     * Uses the cached float scale and truncates, and pxToDp truncates too. A round trip can
     * therefore lose a unit: 1000 px at scale 3 gives 333 dp, and back gives 999 px.
     */
    public int dpToPx(int dp) {
        return (int) (dp * getScale());
    }

    public int pxToDp(int px) {
        return (int) (px / getScale());
    }


    /**
     * 0 marks the scale as not yet computed, and getScale fills it on first use.
     */
    private float scale = 0;

    private float getScale() {
        if (scale == 0)
            scale = getResources().getDisplayMetrics().densityDpi / 160.0f;


        return scale;
    }

}
