package com.lt.sdk.base.model;

/**
 * Stand-in for the LT SDK's ad report: the ad's type and, for a video, whether it was watched to
 * the end.
 */
public class AdParams {

    private final AdType type;
    private final boolean reward;

    public AdParams(AdType type, boolean reward) {
        this.type = type;
        this.reward = reward;
    }

    public AdType getType() {
        return type;
    }

    public boolean isReward() {
        return reward;
    }
}
