package com.lt.sdk.base.verify;

/**
 * Stand-in for the LT SDK's account token: empty, as no login is made here.
 */
public class UToken {
}
