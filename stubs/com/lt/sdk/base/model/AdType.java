package com.lt.sdk.base.model;

/**
 * Stand-in for the LT SDK's ad types.
 */
public enum AdType {
    Inters, Video
}
