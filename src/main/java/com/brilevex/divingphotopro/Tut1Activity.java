/*
 * Shows a three-second splash screen in immersive full screen, then opens either MainActivity or
 * the next tutorial screen depending on the stored tutorial flag, and finishes itself. While in
 * the foreground it claims NFC foreground dispatch, so tag intents are routed back to this
 * activity and ignored in onNewIntent.
 */
package com.brilevex.divingphotopro;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

public class Tut1Activity extends Activity {

	TextView message1;
	TextView message2;
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tut1);
		
		// Targets this same activity with SINGLE_TOP, so NFC intents delivered through foreground
		// dispatch arrive in onNewIntent instead of starting a new copy. It must exist before
		// onResume uses it.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		
		View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// When the system shows the bars again and clears the fullscreen flag, immersive
				// mode is reapplied.
				if ( (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ) {
					immersive();
				}
			}
		});
		
		
		immersive();
		
		message1 = (TextView)findViewById(R.id.tut_note_message1);
		message2 = (TextView)findViewById(R.id.tut_note_message2);
		
		Typeface HelveticaNeueLTProMd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-Md.otf");
		message1.setTypeface(HelveticaNeueLTProMd);
		message2.setTypeface(HelveticaNeueLTProMd);
		
		
		// ----- wait for a period of time -----
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The flag is read when the timer fires, not in onCreate, so it reflects whatever
				// was stored by then.
				boolean isTut1Complete = PreferenceCenter.getTutorialComplete(getApplicationContext());
				Intent intent = null;
				if ( isTut1Complete ) {
					intent = new Intent(getApplicationContext(), MainActivity.class);
				} else {
					intent = new Intent(getApplicationContext(), Tut2Activity.class);
					// NO_HISTORY keeps Tut2Activity off the back stack once the user leaves it.
					intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
				}
				
				startActivity(intent);
				// Finishing removes the splash, so Back from the next screen does not return here.
				finish();
			}
		}, 3000);
		
		
		
	}

	
	PendingIntent pendingIntent;
	@Override
	protected void onResume() {
		// aquire foreground dispatch of NFC
		super.onResume();
		
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
		if (adapter != null) {
			adapter.enableForegroundDispatch(this, pendingIntent, null, null);
		}
		
	}

	@Override
	protected void onPause() {
		// stop foreground dispatch of NFC
		super.onPause();
		
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
		if (adapter != null) {
			adapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash early cancels the pending launch.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Do nothing. Suppress the touch broadcasting.
		
	}

	
	private void immersive() {
		int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
		newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		
		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		
	}
	
	
}
