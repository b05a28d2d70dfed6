package com.lt.sdk.base.model;

/**
 * Stand-in for the LT SDK's user info: empty, as no login is made here.
 */
public class UserInfo {
}
