/*
 * Opens a screen with a JavaScript-enabled WebView and hands it to DepthLogUtil2.sendData during
 * onCreate; the TextView is looked up but not used here.
 */
package com.brilevex.divingphotopro;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import util.DepthLogUtil2;

public class LogViewActivity extends Activity {
    TextView tv;
    DepthLogUtil2 log;
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_view);
        tv = (TextView) findViewById(R.id.logoutput);
        web = (WebView) findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        log = new DepthLogUtil2(this);
        log.sendData(web);
    }
}
