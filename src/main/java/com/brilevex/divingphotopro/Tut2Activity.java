/*
 * Runs a full-screen, full-brightness tutorial that waits for button presses, which arrive either
 * as NFC NDEF tags or through the clickAction and clickSwitch view handlers, and moves through a
 * five-value step state machine. onCreate starts the button animation and, after six seconds, the
 * blinking "any button" prompt; the prompt's first blink sets animationFinish, and onNewIntent
 * ignores tags until then. onResume and onPause switch NFC foreground dispatch on and off, so tags
 * come back to this instance through pendingIntent and onNewIntent. Each press goes to click,
 * which either changes step and redraws through updateScreen, or marks the tutorial complete and
 * opens MainActivity. notPouch and onDestroy clear every pending handler callback.
 */
package com.brilevex.divingphotopro;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Tut2Activity extends Activity {

    /**
     * Lookup table for bytesToHex, indexed by a nibble value from 0 to 15.
     */
    protected static final char[] hexArray = "0123456789abcdef".toCharArray();
    /**
     * Current tutorial state, from 1 to 5. It starts at 1 and is changed only by click.
     */
    int step = 1;
    ImageView buttonImage;

    TextView tut2Desc1a;
    TextView tut2Desc1b;
    TextView tut2Desc1c;

    View tut2Desc2;
    TextView tut2Desc2a;
    TextView tut2Desc2b;
    TextView tut2Desc2c;

    TextView tut2Desc3;

    View tut2Desc4;
    TextView tut2Desc4a;
    TextView tut2Desc4b;
    TextView tut2Desc4c;
    TextView tut2Desc4e;
    ImageView tut2Desc4eImg;
    TextView tut2Desc4f;
    ImageView tut2Desc4fImg;
    TextView tut2Desc4g;
    ImageView tut2Desc4gImg;
    TextView tut2Desc4h;
    ImageView tut2Desc4hImg;
    TextView tut2Desc4i;
    ImageView tut2Desc4iImg;

    Runnable flashAnyButtonText;
    Runnable rToPressAnyButton;

    Handler handler;

    PendingIntent pendingIntent;

    /**
     * Stays false until flashAnyButtonText first runs, about 7 s after onCreate (the 6000 ms delay
     * plus 1000 ms). Until then onNewIntent drops every tag.
     */
    boolean animationFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tut2);

        // If the system clears the fullscreen flag, for example after the user swipes the bars in,
        // the immersive flags are set again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    Tut2Activity.this.immersive();
                }
            }
        });
        immersive();

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // 1.0f sets this window to full brightness; it does not change the system setting.
        lp.screenBrightness = 1.0f;
        this.getWindow().setAttributes(lp);

        // FLAG_ACTIVITY_SINGLE_TOP makes tag intents go to this running instance through
        // onNewIntent rather than start a new activity.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        buttonImage = (ImageView) findViewById(R.id.tut_button_image);
        tut2Desc1a = (TextView) findViewById(R.id.tut2_desc1a);
        tut2Desc1b = (TextView) findViewById(R.id.tut2_desc1b);
        tut2Desc1c = (TextView) findViewById(R.id.tut2_desc1c);

        tut2Desc2 = findViewById(R.id.tut2_desc2);
        tut2Desc2a = (TextView) findViewById(R.id.tut2_desc2a);
        tut2Desc2b = (TextView) findViewById(R.id.tut2_desc2b);
        tut2Desc2c = (TextView) findViewById(R.id.tut2_desc2c);

        tut2Desc3 = (TextView) findViewById(R.id.tut2_desc3);

        tut2Desc4 = findViewById(R.id.tut2_desc4);
        tut2Desc4a = (TextView) findViewById(R.id.tut2_desc4a);
        tut2Desc4b = (TextView) findViewById(R.id.tut2_desc4b);
        tut2Desc4c = (TextView) findViewById(R.id.tut2_desc4c);

        Typeface HelveticaNeueLTProMd =Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-Md.otf");
        Typeface HelveticaNeueLTProThEx =Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-ThEx.otf");

        tut2Desc1a.setTypeface(HelveticaNeueLTProMd);
        tut2Desc1b.setTypeface(HelveticaNeueLTProMd);
        tut2Desc2a.setTypeface(HelveticaNeueLTProThEx);
        tut2Desc2b.setTypeface(HelveticaNeueLTProMd);
        tut2Desc2c.setTypeface(HelveticaNeueLTProThEx);
        tut2Desc3.setTypeface(HelveticaNeueLTProMd);
        tut2Desc4a.setTypeface(HelveticaNeueLTProThEx);
        tut2Desc4b.setTypeface(HelveticaNeueLTProMd);
        tut2Desc4c.setTypeface(HelveticaNeueLTProThEx);

        // The layout's image must be an animation-list drawable, or this cast throws.
        AnimationDrawable tut2Anim = (AnimationDrawable) buttonImage.getDrawable();
        tut2Anim.start();

        // Blinks the "press any button" text once a second and reposts itself until notPouch or
        // onDestroy removes it.
        flashAnyButtonText = new Runnable() {
            @Override
            public void run() {
                if (tut2Desc1b.getVisibility() == View.VISIBLE) {
                    tut2Desc1b.setVisibility(View.INVISIBLE);
                } else {
                    tut2Desc1b.setVisibility(View.VISIBLE);
                }

                animationFinish = true;

                handler.postDelayed(flashAnyButtonText, 1000);
            }
        };

        // The handler is assigned before any runnable is posted, and both runnables read the field
        // only when they run, so it is never null inside them.
        handler = new Handler();

        // Fires once, 6 s after onCreate. It swaps in the flashing button animation, shows the
        // prompt, and starts the one-second blink loop.
        rToPressAnyButton = new Runnable() {
            @Override
            public void run() {

                buttonImage.setImageResource(R.drawable.tut2_any_button_flash);

                AnimationDrawable anyFlash = (AnimationDrawable) buttonImage.getDrawable();
                anyFlash.start();

                tut2Desc1b.setVisibility(View.VISIBLE);

                handler.postDelayed(flashAnyButtonText, 1000);
            }
        };

        handler.postDelayed(rToPressAnyButton, 6000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Null filters and tech lists send every tag to this activity while it is resumed. Must be
        // paired with the disable in onPause. The adapter is null on devices without NFC.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * Removes the pending prompt and the self-reposting blink, so neither runs on a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Tags are ignored until the prompt has blinked once. The on-screen handlers call click
        // directly and do not pass this check.
        if (!animationFinish) {
            return;
        }

        // Only NDEF-discovered intents are handled, and the first record of the first message is
        // the button id.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {

            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                NdefMessage msg[] = new NdefMessage[rawMsgs.length];

                // Only the first message is handled
                int i = 0;
                if (i < rawMsgs.length) {

                    msg[i] = (NdefMessage) rawMsgs[i];

                    byte[] byteArray = msg[i].getRecords()[0].getPayload();

                    // The payload bytes are decoded with the platform default charset. "action" is
                    // read as the action button, and any other text as the switch button.
                    String buttonContent = new String(byteArray);

                    click(buttonContent);
                }

            }
        }
    }

    /**
     * Returns two lowercase hex digits per byte, high nibble first; an empty array gives "". For
     * example, byte 0xAF gives v = 175, so 175 >>> 4 = 10 maps to 'a' and 175 & 0x0F = 15 maps to
     * 'f'.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF removes sign extension; without it, a negative byte would give a
            // negative array index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Steps 2 and 4 mean that one button has been pressed, steps 3 and 5 that both have. For
     * example, action then switch goes 1 → 2 → 5, and switch then action goes 1 → 4 → 3. From 3 or
     * 5, any press finishes the tutorial.
     */
    private void click(String button) {
        if ("action".equals(button)) {
            switch (step) {
                case 1:
                    step = 2;
                    updateScreen();
                    break;
                case 2:
                    // At step 2 the action button was already pressed, so pressing it again only
                    // shows a warning and leaves step unchanged.
                    Toast.makeText(getApplicationContext(), R.string.tut2_try_other_warning_in_action, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Finishing stores the completed flag before opening MainActivity.
                    PreferenceCenter.setTutorialComplete(getApplicationContext());
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    step = 3;
                    updateScreen();
                    break;
                case 5:
                    PreferenceCenter.setTutorialComplete(getApplicationContext());
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    break;
            }
        } else {
            switch (step) {
                case 1:
                    // Any non-"action" press at step 1 counts as the switch button and moves to
                    // step 4.
                    step = 4;
                    updateScreen();
                    break;
                case 2:
                    step = 5;
                    updateScreen();
                    break;
                case 3:
                    PreferenceCenter.setTutorialComplete(getApplicationContext());
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    // At step 4 the switch button was already pressed, so pressing it again only
                    // shows a warning.
                    Toast.makeText(getApplicationContext(), R.string.tut2_try_other_warning_in_switch, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    PreferenceCenter.setTutorialComplete(getApplicationContext());
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    break;
            }
        }

    }

    /**
     * Redraws the screen for the new step. Steps 2 and 3 show the action-button animation and
     * block 2; steps 4 and 5 show the switch-button animation and block 4. Steps 2 and 4 set the
     * prompt text to tut2_desc4d, and steps 3 and 5 set it to tut2_desc1b. Any other step opens
     * MainActivity without marking the tutorial complete.
     */
    private void updateScreen() {
        // hideAll also hides tut2Desc1b, but flashAnyButtonText keeps toggling it, so it reappears
        // with its new text within a second.
        hideAll();

        switch (step) {
            case 2:
                buttonImage.setImageResource(R.drawable.tut2_action_button_anim);
                AnimationDrawable tut2Anim = (AnimationDrawable) buttonImage.getDrawable();
                tut2Anim.start();
                tut2Desc1b.setText(R.string.tut2_desc4d);
                tut2Desc1c.setVisibility(View.INVISIBLE);
                tut2Desc2.setVisibility(View.VISIBLE);
                break;
            case 3:
                buttonImage.setImageResource(R.drawable.tut2_action_button_anim);
                tut2Anim = (AnimationDrawable) buttonImage.getDrawable();
                tut2Anim.start();
                tut2Desc1b.setText(R.string.tut2_desc1b);
                tut2Desc1c.setVisibility(View.INVISIBLE);
                tut2Desc2.setVisibility(View.VISIBLE);
                break;
            case 4:
                buttonImage.setImageResource(R.drawable.tut2_switch_button_anim);
                tut2Anim = (AnimationDrawable) buttonImage.getDrawable();
                tut2Anim.start();
                tut2Desc1b.setText(R.string.tut2_desc4d);
                tut2Desc1c.setVisibility(View.INVISIBLE);
                tut2Desc4.setVisibility(View.VISIBLE);
                break;
            case 5:
                buttonImage.setImageResource(R.drawable.tut2_switch_button_anim);
                tut2Anim = (AnimationDrawable) buttonImage.getDrawable();
                tut2Anim.start();
                tut2Desc1b.setText(R.string.tut2_desc1b);
                tut2Desc1c.setVisibility(View.INVISIBLE);
                tut2Desc4.setVisibility(View.VISIBLE);
                break;

            default:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void hideAll() {
        tut2Desc1a.setVisibility(View.INVISIBLE);
        tut2Desc1b.setVisibility(View.INVISIBLE);
        tut2Desc2.setVisibility(View.INVISIBLE);
        tut2Desc3.setVisibility(View.INVISIBLE);
        tut2Desc4.setVisibility(View.INVISIBLE);
    }

    /**
     * Called from onCreate and again from the visibility listener. IMMERSIVE_STICKY lets a swipe
     * show the bars only briefly before they hide again.
     */
    private void immersive() {
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // Sets each flag, keeping those the system left on.
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * View click handler for the action button; it feeds the same state machine as an "action"
     * tag.
     */
    public void clickAction(View view) {
        click("action");
    }

    /**
     * View click handler for the switch button; it feeds the same state machine as a non-"action"
     * tag.
     */
    public void clickSwitch(View view) {
        click("switch");
    }

    public void notPouch(View view) {
        // Pending callbacks are cleared first, so the prompt runnable and the blink loop cannot
        // fire after the tutorial is skipped.
        handler.removeCallbacksAndMessages(null);

        PreferenceCenter.setTutorialComplete(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }
}
