/*
 * Builds a horizontal slide-to-lock control from an inflated layout. It has a draggable lock icon
 * that snaps to the left end when unlocked and to the right end when locked, and it shows animated
 * arrows and a target icon while the icon is held. The two-argument constructor inflates the view,
 * starts the arrow animations and attaches the touch handler, and init() then adds the view over
 * the activity's content. Dragging past either end's threshold calls lock() or unlock(), and
 * releasing snaps the icon to the end that matches state and reports through the callback.
 * lockUI() and unlockUI() move the icon from code.
 */
package com.brilevex.divingphotopro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilevex.divingphotopro.R;

import so.Java;

public class LockButton
{
    public static int UNLOCKED = 0;
    public static int LOCKED = 1;
    /**
     * Starts unlocked, and only lock() and unlock() change it. The release handling and the
     * delayed runnable read it to choose which end the icon sits at.
     */
    public int state = UNLOCKED;

    Context context;
    View v;

    public void setCallback(LockButtonCallback callback) {
        this.callback = callback;
    }

    LockButtonCallback callback;
    Activity activity;

    public View getView() {
        return v;
    }

    ImageView lockIcon, arrowToUnlock, arrowToLock, lockTargetIcon;
    /**
     * Pixel distances from the container's left and right edges to the two ends of the icon's
     * track. Both are taken from the icon's initial left margin, so the icon's right edge at the
     * locked end sits as far from the right edge as its left edge does from the left edge at the
     * unlocked end.
     */
    int leftBound, rightBound;

    /**
     * Sets only context, leaving v, activity and the child views null, so init() and the other
     * methods need the two-argument constructor.
     */
    public LockButton(Context context) {
        this.context = context;

    }

    /**
     * Adds v over the activity's existing content at full size. It needs activity and v from the
     * two-argument constructor, and a second call fails because v already has a parent.
     */
    public void init() {
        RelativeLayout.LayoutParams iP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(v, iP);
    }

    public LockButton(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

        // Inflated with a null root, so the layout's root parameters give way to the MATCH_PARENT
        // params that init() passes.
        v = LayoutInflater.from(context).inflate(R.layout.lock_button_view, null);

        lockIcon = (ImageView) v.findViewById(R.id.lock_button);
        arrowToLock = (ImageView) v.findViewById(R.id.arrow_to_lock);
        arrowToUnlock = (ImageView) v.findViewById(R.id.arrow_to_unlock);
        lockTargetIcon = (ImageView) v.findViewById(R.id.lock_button_target);


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockIcon.getLayoutParams();
        leftBound = params.leftMargin;
        rightBound = params.leftMargin;

        {
            // The arrow images must be AnimationDrawables in the layout or this cast throws. The
            // animations run from construction on and are only shown or hidden later.
            AnimationDrawable ad = ((AnimationDrawable)arrowToLock.getDrawable());
            ad.start();
        }

        {
            AnimationDrawable ad = ((AnimationDrawable)arrowToUnlock.getDrawable());
            ad.start();
        }

        {
            // Handler() binds to the constructing thread's Looper, so construct this on the UI
            // thread. Five seconds later it puts the icon at the end that matches state, once.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockIcon.getLayoutParams();

                    // Example: with v 1000 px wide, rightBound 20 and a 100 px icon, the locked
                    // state puts the left margin at 880, so the icon's right edge sits 20 px from
                    // v's right edge.
                    params.leftMargin = state == LOCKED
                            ? v.getMeasuredWidth() - rightBound - lockIcon.getMeasuredWidth() : leftBound;

                    lockIcon.setLayoutParams(params);
                    v.invalidate();
                    Log.v("0","invalidate");
                }
            }, 5000);
        }


        lockIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Down and move share the positioning code below, and down first reveals the arrow
                // pointing toward the other end plus the target icon.
                if ((event.getAction() == MotionEvent.ACTION_MOVE) || (event.getAction() == MotionEvent.ACTION_DOWN)) {


                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        if (state == UNLOCKED) {
                            arrowToLock.setVisibility(View.VISIBLE);
                        }else{
                            arrowToUnlock.setVisibility(View.VISIBLE);
                        }

                        lockTargetIcon.setVisibility(View.VISIBLE);

                        // Fires on every press whatever the state, so callback must be set before
                        // the first touch.
                        callback.pressToLock();

                    }


                    int x = (int) event.getRawX(),
                            y = (int) event.getRawY();

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockIcon.getLayoutParams();
                    // Converts the finger's raw screen coordinates using the icon's measured size,
                    // and only the first element is used below, as a left margin.
                    int[] xy = Java.centerPointToLeftTop(x, y, lockIcon.getMeasuredWidth(), lockIcon.getMeasuredHeight());


                    // Snap zones lie half an icon width inside each end. With leftBound 20, a 100
                    // px icon and v 1000 px wide, xy[0] below 70 pins the icon left and unlocks,
                    // above 830 pins it right at 880 and locks, and anything in between follows
                    // the finger.
                    if (xy[0] < leftBound + lockIcon.getMeasuredWidth() / 2) {
                        params.leftMargin = leftBound;
                        lockIcon.setImageResource(R.mipmap.ic_lock_button);
                        // The state checks keep unlock() and lock() from running again while the
                        // finger stays inside a snap zone.
                        if(state == LOCKED)
                        unlock();
                    } else if (xy[0] > (v.getMeasuredWidth() - rightBound - lockIcon.getMeasuredWidth()) -   lockIcon.getMeasuredWidth()/2) {
                        params.leftMargin = v.getMeasuredWidth() - rightBound - lockIcon.getMeasuredWidth();
                        lockIcon.setImageResource(R.mipmap.ic_locked_button);
                        if(state == UNLOCKED)
                        lock();
                    } else {
                        params.leftMargin = xy[0];

                    }


                    lockIcon.setLayoutParams(params);
                    v.invalidate();

                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                // Cancel is handled like release. The icon returns to the end of the current
                // state, so letting go between the snap zones does not change state, and locked()
                // or unlocked() fires on every release even when nothing changed.
                callback.up();

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockIcon.getLayoutParams();

                    if (state == UNLOCKED) {
                        params.leftMargin = leftBound;
                        callback.unlocked();
                    } else {
                        params.leftMargin = v.getMeasuredWidth() - rightBound - lockIcon.getMeasuredWidth();
                        callback.locked();
                    }

                    lockTargetIcon.setVisibility(View.INVISIBLE);
                    arrowToLock.setVisibility(View.INVISIBLE);
                    arrowToUnlock.setVisibility(View.INVISIBLE);

                    lockIcon.setLayoutParams(params);

                    arrowToLock.clearAnimation();
                    v.invalidate();

                }
                // Consuming every event keeps the move and up events of the gesture coming to this
                // listener.
                return true;
            }
        });

    }

    public ImageView getLockIcon() {
        return lockIcon;
    }

    /**
     * Sets state and moves the target icon to the left end, where the next unlock drag ends, then
     * hides the hint views. It neither moves the lock icon nor calls the callback, and removeRule
     * needs API level 17.
     */
    public void lock() {
        state = LOCKED;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockTargetIcon.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lockTargetIcon.setLayoutParams(params);
        lockTargetIcon.setVisibility(View.INVISIBLE);
        arrowToLock.setVisibility(View.INVISIBLE);
        arrowToUnlock.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of lock(): the target moves to the right end, where the next lock drag ends.
     */
    public void unlock() {
        state = UNLOCKED;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockTargetIcon.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lockTargetIcon.setLayoutParams(params);
        lockTargetIcon.setVisibility(View.INVISIBLE);
        arrowToLock.setVisibility(View.INVISIBLE);
        arrowToUnlock.setVisibility(View.INVISIBLE);
    }

    /**
     * Places the icon at the locked end with the locked image and reports locked(), but leaves
     * state as it is, since only lock() changes it.
     */
    public void lockUI() {


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockIcon.getLayoutParams();
        params.leftMargin = v.getMeasuredWidth() - rightBound - lockIcon.getMeasuredWidth();
        lockIcon.setImageResource(R.mipmap.ic_locked_button);
        lockIcon.setLayoutParams(params);
        v.invalidate();

        callback.locked();

    }



    /**
     * Counterpart of lockUI() for the left end, and it likewise leaves state unchanged.
     */
    public void unlockUI() {


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockIcon.getLayoutParams();
        params.leftMargin = leftBound;
        lockIcon.setImageResource(R.mipmap.ic_lock_button);
        lockIcon.setLayoutParams(params);
        v.invalidate();

        callback.unlocked();



    }

    public void hideButton() {
        lockIcon.setVisibility(View.INVISIBLE);
    }

    public void showButton() {
        lockIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Returns LOCKED or UNLOCKED.
     */
    public int getStatus() {
        return state;
    }
}
