package com.lt.sdk.base.pub;

import android.util.Log;

import com.lt.sdk.base.listener.IAdListener;
import com.lt.sdk.base.model.AdParams;
import com.lt.sdk.base.model.AdType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LT SDK's ad platform, which is not rebuilt here. It logs what it is asked and
 * reports shown ads to the listeners given to it. A video and an interstitial are ready, and a
 * shown video is watched to the end, unless a test says otherwise.
 */
public class SDKAdPlatform {

    public static final String TAG = "SDKAdPlatform";

    private static SDKAdPlatform instance;

    private final List<IAdListener> listeners = new ArrayList<>();
    private boolean videoReady = true;
    private boolean intersReady = true;
    private boolean videoWatched = true;

    public static SDKAdPlatform getInstance() {
        if (instance == null) {
            instance = new SDKAdPlatform();
        }
        return instance;
    }

    public void addAdListener(IAdListener listener) {
        listeners.add(listener);
    }

    public void showBanner(int position) {
        Log.d(TAG, "showBanner " + position);
    }

    public boolean getVideoFlag() {
        return videoReady;
    }

    public boolean getIntersFlag() {
        return intersReady;
    }

    public void showVideo() {
        Log.d(TAG, "showVideo");
        report(1004, new AdParams(AdType.Video, videoWatched));
    }

    public void showInters() {
        Log.d(TAG, "showInters");
        report(1002, new AdParams(AdType.Inters, false));
    }

    private void report(int code, AdParams params) {
        for (IAdListener listener : listeners) {
            listener.onResult(code, params);
        }
    }

    public void setVideoReady(boolean videoReady) {
        this.videoReady = videoReady;
    }

    public void setIntersReady(boolean intersReady) {
        this.intersReady = intersReady;
    }

    public void setVideoWatched(boolean videoWatched) {
        this.videoWatched = videoWatched;
    }
}
