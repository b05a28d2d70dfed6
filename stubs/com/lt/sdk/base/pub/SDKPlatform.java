package com.lt.sdk.base.pub;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lt.sdk.base.listener.IExitListener;
import com.lt.sdk.base.listener.ISDKListener;

/**
 * Stand-in for the LT SDK's platform (login, payment, exit and lifecycle), which is not rebuilt
 * here. It logs what it is asked and keeps the listener given to initSDK. It never reports a
 * payment by itself: only a test's own call on that listener delivers a pay result.
 */
public class SDKPlatform {

    public static final String TAG = "SDKPlatform";

    private static SDKPlatform instance;

    private ISDKListener listener;

    public static SDKPlatform getInstance() {
        if (instance == null) {
            instance = new SDKPlatform();
        }
        return instance;
    }

    public void initSDK(Activity activity, ISDKListener listener) {
        Log.d(TAG, "initSDK");
        this.listener = listener;
    }

    public ISDKListener getSDKListener() {
        return listener;
    }

    public void consumeOrder(String orderId) {
        Log.d(TAG, "consumeOrder " + orderId);
    }

    /**
     * The player confirms the exit.
     */
    public void exit(IExitListener exitListener) {
        Log.d(TAG, "exit");
        exitListener.onGameExit();
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
