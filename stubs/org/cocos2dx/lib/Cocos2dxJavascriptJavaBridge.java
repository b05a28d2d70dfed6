package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos engine's JavaScript bridge, which is not rebuilt here. There is no
 * JavaScript engine: the script that the game is asked to evaluate is logged.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJSBridge";

    public static void evalString(String script) {
        Log.d(TAG, "evalString " + script);
    }
}
