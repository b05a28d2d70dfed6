/*
 * Application class that takes all of its startup behaviour from the SDK's LightApplication.
 */
package com.brivadex.cocos;

import com.lt.sdk.base.app.LightApplication;

public class GameApplication extends LightApplication {
}
