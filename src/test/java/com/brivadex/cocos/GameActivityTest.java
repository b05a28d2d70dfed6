/*
 * Starts the launcher activity under Robolectric and checks what it asks of the ad platform, the
 * SDK platform and the JavaScript bridge by reading the messages each of them logs. Those
 * platforms are single instances whose flags the tests set, and ShadowLog collects every call, so
 * several tests clear it between steps to check only what came after. Time moves only when a test
 * idles the main looper, which lets timed banners and interstitials be pinned to the exact
 * millisecond.
 */
package com.brivadex.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.lt.sdk.base.pub.SDKAdPlatform;
import com.lt.sdk.base.pub.SDKPlatform;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as Android starts it: the launcher activity that the manifest names, with the SDK and
 * engine stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private Intent launch;
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    /**
     * Uptime taken before setup, so the banner's four seconds are counted from launch rather than
     * from the end of setup.
     */
    private long startedAt;

    @Before
    public void start() {
        // Set before each test so every test starts with a ready video and interstitial and a
        // watched video, whatever an earlier test left in the shared instance.
        SDKAdPlatform.getInstance().setVideoReady(true);
        SDKAdPlatform.getInstance().setIntersReady(true);
        SDKAdPlatform.getInstance().setVideoWatched(true);
        launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("github.carolsail");
        startedAt = SystemClock.uptimeMillis();
        // setup() runs create, start, resume and makes the window visible; the activity calls
        // initSDK during this, which stores the listener that the payment test uses later.
        controller = Robolectric.buildActivity(GameActivity.class, launch).setup();
        activity = controller.get();
    }

    /**
     * Returns the logged messages for the tag in the order they were logged, so a test can check
     * which calls were made.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due on the
     * way.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each script evaluated since the last clear must be the same callback, and at least one is
     * required; clearing afterwards lets the next call in the same test be checked on its own.
     */
    private static void assertVideoCallBack(String result) {
        List<String> scripts = logs(Cocos2dxJavascriptJavaBridge.TAG);
        assertFalse(scripts.isEmpty());
        for (String script : scripts) {
            assertEquals("evalString window.videoCallBack(" + result + ")", script);
        }
        ShadowLog.clear();
    }

    @Test
    public void startsFromTheManifestAndAsksForTheBannerFourSecondsIn() {
        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0);
        assertTrue(logs(SDKPlatform.TAG).contains("initSDK"));
        // Starting draws the window, which moves the clock on a little.
        idle(startedAt + 3999 - SystemClock.uptimeMillis());
        assertFalse(logs(SDKAdPlatform.TAG).contains("showBanner 0"));
        idle(1);
        assertTrue(logs(SDKAdPlatform.TAG).contains("showBanner 0"));
    }

    @Test
    public void rewardedVideoTellsTheGameWhetherItWasWatched() {
        GameBridge.showVideo();
        assertVideoCallBack("true");

        SDKAdPlatform.getInstance().setVideoWatched(false);
        GameBridge.showVideo();
        assertVideoCallBack("false");

        SDKAdPlatform.getInstance().setVideoReady(false);
        GameBridge.showVideo();
        // When the video is not ready, nothing is shown, yet the game still receives false.
        assertFalse(logs(SDKAdPlatform.TAG).contains("showVideo"));
        assertVideoCallBack("false");
    }

    @Test
    public void interstitialIsShownOnlyWhenReady() {
        GameBridge.showInters();
        assertTrue(logs(SDKAdPlatform.TAG).contains("showInters"));
        // Cleared so the next check sees only calls made after the flag is turned off.
        ShadowLog.clear();
        SDKAdPlatform.getInstance().setIntersReady(false);
        GameBridge.showInters();
        assertFalse(logs(SDKAdPlatform.TAG).contains("showInters"));
    }

    @Test
    public void looperInterstitialShowsOneEveryThirtySeconds() {
        activity.looperInterstitial();
        // Idling 29999 ms and then 1 ms pins the first interstitial at exactly 30000 ms; a further
        // 30000 ms brings the second.
        idle(29999);
        assertEquals(0, logs(SDKAdPlatform.TAG).stream().filter("showInters"::equals).count());
        idle(1);
        assertEquals(1, logs(SDKAdPlatform.TAG).stream().filter("showInters"::equals).count());
        idle(30000);
        assertEquals(2, logs(SDKAdPlatform.TAG).stream().filter("showInters"::equals).count());
    }

    @Test
    public void onlyAPaidResultConsumesTheOrder() {
        // A payResult of 1 consumes nothing; only the message with payResult 0 logs consumeOrder
        // with its orderId.
        SDKPlatform.getInstance().getSDKListener().onPayResult(0, "{\"orderId\":\"A1\",\"productId\":\"p1\",\"payResult\":1}");
        assertFalse(logs(SDKPlatform.TAG).stream().anyMatch(message -> message.startsWith("consumeOrder")));
        SDKPlatform.getInstance().getSDKListener().onPayResult(0, "{\"orderId\":\"A1\",\"productId\":\"p1\",\"payResult\":0}");
        assertTrue(logs(SDKPlatform.TAG).contains("consumeOrder A1"));
    }

    @Test
    public void backKeyAsksTheSdkToExitAndTheActivityFinishes() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The exit listener runs inside exit, so the activity is already finishing once onKeyDown
        // returns false.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(logs(SDKPlatform.TAG).contains("exit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheSdkAndANonRootDestroyLeavesItUp() {
        Intent request = new Intent(Intent.ACTION_PICK);
        // Request code 7 with RESULT_OK, which is -1, gives the expected log "onActivityResult 7
        // -1".
        activity.startActivityForResult(request, 7);
        controller.pause().stop().restart().resume();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        List<String> calls = logs(SDKPlatform.TAG);
        for (String call : new String[] {"onStart", "onResume", "onPause", "onStop", "onRestart", "onActivityResult 7 -1"}) {
            assertTrue(call, calls.contains(call));
        }
        // Once the activity is no longer the task root, destroying it must not pass onDestroy to
        // the SDK.
        shadowOf(activity).setIsTaskRoot(false);
        controller.pause().stop().destroy();
        assertFalse(logs(SDKPlatform.TAG).contains("onDestroy"));
    }

    @Test
    public void customFuncLooksUpTheGameFunctionByItsStringParameter() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush puts each print into the buffer at once; the finally block restores System.err
        // even when an assertion fails.
        System.setErr(new PrintStream(printed, true));
        try {
            GameBridge.customFunc("", "x");
            assertEquals("", printed.toString());
            GameBridge.customFunc("unknown", "x");
        } finally {
            System.setErr(err);
        }
        assertTrue(printed.toString().contains("CustomFunc.unknown(java.lang.String)"));
    }
}
