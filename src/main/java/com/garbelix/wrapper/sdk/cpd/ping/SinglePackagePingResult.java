package com.garbelix.wrapper.sdk.cpd.ping;

/**
 * One ping package: its status (CommandStatus), round trip in ms and TTL.
 */
public class SinglePackagePingResult {

    private final int status;
    float delay;
    int TTL;

    public SinglePackagePingResult(int status, float delay, int TTL) {
        this.status = status;
        this.delay = delay;
        this.TTL = TTL;
    }

    public int getStatus() {
        return status;
    }

    public float getDelay() {
        return delay;
    }
}
