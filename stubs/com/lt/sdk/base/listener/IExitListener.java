package com.lt.sdk.base.listener;

/**
 * Stand-in for the LT SDK's exit listener.
 */
public interface IExitListener {
    void onGameExit();
}
