/*
 * Holds a lazily created single instance that GameBridge.customFunc uses as the target of its
 * reflective method calls.
 */
package com.brivadex.cocos;

public class CustomFunc {

    private static CustomFunc customFunc;

    private CustomFunc() {
    }

    public static CustomFunc ins() {
        if (customFunc == null) {
            customFunc = new CustomFunc();
        }
        return customFunc;
    }

}
