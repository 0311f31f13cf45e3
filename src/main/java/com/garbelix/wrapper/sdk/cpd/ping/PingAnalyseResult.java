/*
 * Holds the summary figures of one ping run as plain fields with getters and setters. Nothing here
 * computes or checks them, so the figures stay 0 and host stays null until a setter is called.
 */
package com.garbelix.wrapper.sdk.cpd.ping;

/**
 * The figures of one ping: round trips in ms, loss as a fraction of the packages.
 */
public class PingAnalyseResult {

    private float rttLast;
    private float rttBest;
    private float rttWorst;
    private float rttAvg;
    private float rttStDev;
    /**
     * A fraction, not a percentage: e.g. 0.25 when one of four packages gets no reply.
     */
    private float loss;
    private String host;

    public float getRttLast() {
        return rttLast;
    }

    public void setRttLast(float rttLast) {
        this.rttLast = rttLast;
    }

    public float getRttBest() {
        return rttBest;
    }

    public void setRttBest(float rttBest) {
        this.rttBest = rttBest;
    }

    public float getRttWorst() {
        return rttWorst;
    }

    public void setRttWorst(float rttWorst) {
        this.rttWorst = rttWorst;
    }

    public float getRttAvg() {
        return rttAvg;
    }

    public void setRttAvg(float rttAvg) {
        this.rttAvg = rttAvg;
    }

    public float getRttStDev() {
        return rttStDev;
    }

    public void setRttStDev(float rttStDev) {
        this.rttStDev = rttStDev;
    }

    public float getLoss() {
        return loss;
    }

    public void setLoss(float loss) {
        this.loss = loss;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
