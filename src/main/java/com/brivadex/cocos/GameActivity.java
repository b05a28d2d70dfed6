/*
 * Cocos game activity that ties the JavaScript bridge, the SDK platform and its ad platform into
 * the Android lifecycle. onCreate registers this activity with GameBridge before initSDK runs, so
 * bridge calls made from ad callbacks find an activity, and then schedules a banner. onStart,
 * onRestart, onResume, onPause, onStop and onActivityResult each call the superclass first and
 * then forward to SDKPlatform. Purchase results are parsed from JSON and their orders consumed,
 * while rewarded-video results are sent back to the game through GameBridge.
 */
package com.brivadex.cocos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.lt.sdk.base.listener.IAdListener;
import com.lt.sdk.base.listener.IExitListener;
import com.lt.sdk.base.listener.ISDKListener;
import com.lt.sdk.base.model.AdParams;
import com.lt.sdk.base.model.AdType;
import com.lt.sdk.base.model.UserInfo;
import com.lt.sdk.base.pub.SDKAdPlatform;
import com.lt.sdk.base.pub.SDKPlatform;
import com.lt.sdk.base.verify.UToken;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends AppActivity {

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flag is set before super.onCreate runs, so it is already in place when the
        // superclass sets up the window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);
        context = this;
        // This must come before initSDK and showBanner, because GameBridge.showVideo and videoFail
        // dereference the stored activity, which is null until this call.
        GameBridge.initActivity(this, this);
        initSDK();
        showBanner();
    }

    private void initSDK() {
        SDKPlatform.getInstance().initSDK(this, new ISDKListener() {
            @Override
            public void onResult(int code, String msg) {

            }

            @Override
            public void onInitResult(int code, String msg) {

            }

            @Override
            public void onLoginResult(int code, UserInfo userInfo) {

            }

            @Override
            public void onRedeemResult(String msg) {

            }

            @Override
            public void onPayResult(int code, String msg) {
                // These defaults stand when a key is missing: optString gives an empty string and
                // optInt gives 0, so a payload without payResult is handled like result 0.
                String orderId = "";
                String productId = "";
                int result = 0;
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    orderId = jsonObject.optString("orderId");
                    productId = jsonObject.optString("productId");
                    result = jsonObject.optInt("payResult");
                } catch (JSONException e) {
                    // A msg that is not valid JSON is rethrown as an unchecked exception from
                    // inside the SDK callback.
                    throw new RuntimeException(e);
                }
                // Only a payResult of 0 leads to consumeOrder for the parsed orderId.
                if (result == 0) {
                    switch (productId) {
                        default:
                            break;
                    }
                    SDKPlatform.getInstance().consumeOrder(orderId);
                }
            }

            @Override
            public void onSwitchAccount(UToken uToken) {

            }

            @Override
            public void onLogout() {

            }
        });

        SDKAdPlatform.getInstance().addAdListener(new IAdListener() {
            @Override
            public void onResult(int code, AdParams params) {
                // Only code 1004 on a Video ad reaches the game, and isReward chooses between
                // GameBridge.videoSuccess and videoFail.
                if (code == 1002) {
                    if (params.getType() == AdType.Inters) {
                    }
                } else if (code == 1004 && params.getType() == AdType.Video) {
                    if (params.isReward()) {
                        GameBridge.videoSuccess();
                    } else {
                        Log.d("zl", "video fail");
                        GameBridge.videoFail();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key hands exit handling to the SDK, and the activity finishes only if the
            // SDK calls onGameExit.
            SDKPlatform.getInstance().exit(new IExitListener() {
                @Override
                public void onGameExit() {
                    finish();
                }
            });
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        SDKPlatform.getInstance().onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the task's root instance tears down the SDK and ends the process; any other
        // instance returns after the normal superclass destroy.
        if (!isTaskRoot()) {
            return;
        }
        SDKPlatform.getInstance().onDestroy();
        // System.exit ends the whole process right after the SDK has been destroyed.
        System.exit(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKPlatform.getInstance().onRestart();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        SDKPlatform.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        SDKPlatform.getInstance().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        SDKPlatform.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private void showExitDialog() {
        // The dialog is posted to the main looper, so this method can be called from any thread;
        // the positive button finishes the activity and the negative one only dismisses the
        // dialog.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("您确定退出游戏吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * 显示 Banner 广告
     */
    public void showBanner() {
        // new Handler() binds to the calling thread's looper, which is the main thread when called
        // from onCreate, and the banner request runs 4000 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                SDKAdPlatform.getInstance().showBanner(0);
            }
        }, 4000);
    }

    /**
     * Each run tries an interstitial only when getIntersFlag is true and then reschedules itself
     * 30 seconds later with no stop condition, so every call to this method starts one more
     * endless loop.
     */
    public void looperInterstitial() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SDKAdPlatform.getInstance().getIntersFlag()) {
                    SDKAdPlatform.getInstance().showInters();
                }
                looperInterstitial();
            }
        }, 30 * 1000);
    }

}
