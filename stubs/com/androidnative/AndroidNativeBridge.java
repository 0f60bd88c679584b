// Stand-in for the Unity plug-in's activity (com.androidnative.AndroidNativeBridge), which stands on
// Unity's own activity. Unity is not rebuilt here: VBPluginBridge only calls the inherited onCreate
// and onNewIntent, so a plain Activity serves.
package com.androidnative;

import android.app.Activity;

public class AndroidNativeBridge extends Activity {
}
