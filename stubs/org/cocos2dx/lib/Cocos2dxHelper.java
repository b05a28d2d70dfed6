package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos engine's helper, which is not rebuilt here. There is no GL thread: the
 * runnable runs at once, as the engine's GL thread would run it.
 */
public class Cocos2dxHelper {

    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
