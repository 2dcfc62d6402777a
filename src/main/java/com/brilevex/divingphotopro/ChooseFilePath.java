/*
 * Opens the system folder picker as soon as the screen is created, stores the chosen tree URI
 * through PreferenceCenter.saveCustomPath in onActivityResult, and then closes itself.
 */
package com.brilevex.divingphotopro;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class ChooseFilePath extends AppCompatActivity {
    private static final int SELECT_DIR = 1;
    public Uri customUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file_path);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // onActivityResult checks this request code; a result with any other code is ignored and
        // leaves the screen open.
        startActivityForResult(intent, SELECT_DIR);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("requestCode", requestCode + "");
        if (requestCode == SELECT_DIR) {
            if (resultCode == RESULT_OK) {
                // The URI string is saved, and its access is kept across restarts.
                customUri = data.getData();
                getContentResolver().takePersistableUriPermission(customUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                DocumentFile.fromTreeUri(this, customUri);
                String customUriStr = customUri.toString();
                PreferenceCenter.saveCustomPath(this, customUriStr);
            }
            // finish runs for both OK and cancelled results, so backing out of the picker leaves
            // any saved path unchanged.
            finish();
        }
    }
}
