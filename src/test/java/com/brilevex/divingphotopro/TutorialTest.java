/*
 * Exercises the tutorial's steps, driven by housing buttons sent as NFC intents or by the
 * on-screen buttons. From the start, an action press leads to step 2 and a switch press to step 4.
 * Pressing the same button again is refused with a warning toast, and the step stays as it was.
 * After action and then switch, one more switch press marks the tutorial complete and starts the
 * camera. A skip control at the end of the layout completes it at once.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.setUp();
    }

    private ActivityController<Tut2Activity> tutorial() {
        ActivityController<Tut2Activity> controller = Robolectric.buildActivity(Tut2Activity.class).setup();
        Phone.idle(7000);
        return controller;
    }

    @Test
    public void actionThenSwitchWalkTheStepsAndFinishIntoTheCamera() {
        ActivityController<Tut2Activity> controller = tutorial();
        Tut2Activity activity = controller.get();
        // newIntent hands the tag over as onNewIntent, the way the NFC service reaches an activity
        // that is in front.
        controller.newIntent(Phone.tagIntent("action"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tut2_desc2).getVisibility());

        controller.newIntent(Phone.tagIntent("action"));
        // A second action press gets the action warning, and the step stays 2.
        assertEquals(app.getString(R.string.tut2_try_other_warning_in_action), ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.step);

        controller.newIntent(Phone.tagIntent("switch"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tut2_desc4).getVisibility());
        // Reaching the switch step alone does not complete the tutorial.
        assertFalse(PreferenceCenter.getTutorialComplete(app));

        controller.newIntent(Phone.tagIntent("switch"));
        assertTrue(PreferenceCenter.getTutorialComplete(app));
        assertEquals(MainActivity.class.getName(), Phone.nextStarted(activity).getComponent().getClassName());
        controller.pause().stop().destroy();
        // Destroying the activity must remove the posted flashAnyButtonText runnable from its
        // handler.
        assertFalse(activity.handler.hasCallbacks(activity.flashAnyButtonText));
    }

    @Test
    public void onAPhoneWithoutNfcTheOnScreenButtonsWalkTheSteps() {
        // With NFC reported as absent, the on-screen buttons must still move the steps; null is
        // passed as the clicked view.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        ActivityController<Tut2Activity> controller = tutorial();
        controller.get().clickAction(null);
        assertEquals(2, controller.get().step);
        controller.pause();
    }

    @Test
    public void switchTwiceWarnsAndNotInAPouchSkips() {
        Tut2Activity activity = tutorial().get();
        activity.clickSwitch(null);
        activity.clickSwitch(null);
        assertEquals(app.getString(R.string.tut2_try_other_warning_in_switch), ShadowToast.getTextOfLatestToast());
        // A second switch press at the start gets the switch warning, and the step stays 4.
        assertEquals(4, activity.step);

        // The last child of the layout root is the not-in-a-pouch control; clicking it completes
        // the tutorial and starts the camera.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertTrue(PreferenceCenter.getTutorialComplete(app));
        assertEquals(MainActivity.class.getName(), Phone.nextStarted(activity).getComponent().getClassName());
    }
}
