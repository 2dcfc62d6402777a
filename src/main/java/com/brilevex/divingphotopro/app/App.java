package com.brilevex.divingphotopro.app;

import android.app.Application;

/**
 * The application object named in the manifest; MainActivity keeps a reference to it.
 */
public class App extends Application {
}
