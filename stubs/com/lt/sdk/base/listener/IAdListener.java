package com.lt.sdk.base.listener;

import com.lt.sdk.base.model.AdParams;

/**
 * Stand-in for the LT SDK's ad listener.
 */
public interface IAdListener {
    void onResult(int code, AdParams params);
}
