package com.lt.sdk.base.app;

import android.app.Application;

/**
 * Stand-in for the LT SDK's application, which is not rebuilt here: a plain Application.
 */
public class LightApplication extends Application {
}
