/*
 * Static entry points that the Cocos JavaScript side and GameActivity call. initActivity must run
 * first, because showInters, showVideo and videoFail post work to the stored activity's UI thread.
 * Video outcomes flow back to the game by evaluating window.videoCallBack on the GL thread.
 * customFunc dispatches by name, through reflection, to a method of the CustomFunc singleton.
 */
package com.brivadex.cocos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lt.sdk.base.pub.SDKAdPlatform;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import java.lang.reflect.Method;

public class GameBridge {

    private static final String TAG = "cocosGame";

    private static Context mContext;
    private static Activity mActivity;
    private static GameBridge mInstance;

    public GameBridge() {
    }

    public static void initActivity(GameActivity _activity, Context _context) {
        mActivity = _activity;
        mContext = _context;
    }

    public static void customFunc(String funcName, String param) {
        Log.d(TAG, "customFunc: " + funcName + ", params:" + param);
        // An empty name returns early; a name with no matching method, or a method that throws, is
        // only printed by printStackTrace and never reaches the caller.
        if (funcName.isEmpty()) {
            return;
        }
        try {
            // The lookup only matches a method declared on CustomFunc itself that takes exactly
            // one String parameter.
            Method declaredMethod = CustomFunc.class.getDeclaredMethod(funcName, String.class);
            declaredMethod.invoke(CustomFunc.ins(), param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static GameBridge getInstance() {
        if (mInstance == null) {
            mInstance = new GameBridge();
        }
        return mInstance;
    }

    /**
     * This only logs, since GameActivity.showBanner schedules the banner by itself.
     */
    public static void showBanner() {
        Log.d(TAG, "showBanner");
    }

    public static void showInters() {
        Log.d(TAG, "showInters");
        // The interstitial is shown only if the ad platform reports one ready; otherwise nothing
        // happens and the game gets no callback.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (SDKAdPlatform.getInstance().getIntersFlag()) {
                    SDKAdPlatform.getInstance().showInters();
                }
            }
        });
    }

    public static void hideInters() {
        Log.d(TAG, "hideInters");
    }

    public static void hideBanner() {
        Log.d(TAG, "hideBanner");
    }

    public static void login() {
        Log.d(TAG, "login");
    }

    public static void showPolicy() {
        Log.d(TAG, "showPolicy");
    }

    public static void showVideo() {
        Log.d(TAG, "showVideo");
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // When no video is ready, the game receives videoCallBack(false) at once instead
                // of waiting for an ad result.
                if (SDKAdPlatform.getInstance().getVideoFlag()) {
                    SDKAdPlatform.getInstance().showVideo();
                } else {
                    videoFail();
                }
            }
        });
    }

    public static void videoCallBack(final boolean isSuccess) {
        // Script evaluation is posted to the GL thread rather than run on the calling thread, and
        // the flag is written as a literal, for example window.videoCallBack(true).
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.videoCallBack(" + (isSuccess ? "true" : "false") + ")");
            }
        });
    }

    public static void videoFail() {
        videoCallBack(false);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void videoSuccess() {
        videoCallBack(true);
    }

}
