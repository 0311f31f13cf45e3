/*
 * Stores what one ping command produced (target host, resolved IP, start time and per-packet
 * replies) and derives round-trip statistics from it. A packet is valid only when it is non-null,
 * its status is CMD_STATUS_SUCCESSFUL and its delay is nonzero. The delay statistics use valid
 * packets only, while loss counts the rest. The result is successful only with a non-empty IP and
 * at least one valid packet, and each statistic returns 0 otherwise, which also keeps divisions by
 * the valid count away from zero. analyse computes everything in one pass with raw values;
 * analyseLazy assembles the same fields from the formatted getters.
 */
package com.garbelix.wrapper.sdk.cpd.ping;

import android.text.TextUtils;
import android.util.Log;

import com.garbelix.wrapper.sdk.cpd.bean.CommandStatus;
import com.garbelix.wrapper.sdk.cpd.helper.FloatExt;

import java.util.ArrayList;
import java.util.List;

/**
 * ping结果相关
 */
public class PingResult {

    /**
     * ping 命令返回字段
     */
    private String targetHost; // 设置的目标主机地址,可以是网址也可以是IP地址
    private String targetIp; // 目标主机IP地址
    private List<SinglePackagePingResult> pingPackages; // 每个 ping 命令会返回多个 ping 包的信息。
    private long timestamp; // 本次 ping 命令执行时的时间戳


    /**
     * The package list starts empty and is filled by setPingPackages, so every statistic is 0
     * until then.
     */
    protected PingResult(String targetHost, String targetIp, long timestamp) {
        this.targetHost = targetHost;
        this.targetIp = targetIp;
        this.timestamp = timestamp;
        pingPackages = new ArrayList<>();
    }

    /**
     * 获取IP
     *
     * @return
     */
    public String getTargetIp() {
        return targetIp;
    }


    /**
     * 获取时间戳
     *
     * @return
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 每个 ping 包的信息
     *
     * @return
     */
    public List<SinglePackagePingResult> getPingPackages() {
        // Returns the internal list itself, not a copy, so any change the caller makes alters
        // every statistic computed afterwards.
        return pingPackages;
    }

    /**
     * Appends rather than replaces: two calls with two packets each leave four. Passing null is
     * the only way to empty the list, and this is returned for chaining.
     */
    PingResult setPingPackages(List<SinglePackagePingResult> packages) {
        if (packages == null) {
            this.pingPackages.clear();
        } else {
            this.pingPackages.addAll(packages);
        }
        return this;
    }


    /**
     * 平均rtt
     *
     * @return
     */
    public float averageDelay() {
        if (!isSuccessful()) {
            return 0;
        }

        float totalTime = 0f;
        int targetCount = 0;
        for (SinglePackagePingResult singlePackagePingResult : pingPackages) {
            if (singlePackagePingResult != null
                    && singlePackagePingResult.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && singlePackagePingResult.delay != 0) {
                targetCount++;
                totalTime += singlePackagePingResult.delay;
            }
        }

        // Example: delays 10, 0 and 20 give two valid packets and 30 / 2 = 15 before formatting,
        // with the 0 delay left out as a lost packet.
        return FloatExt.formatStyle(totalTime / targetCount);
    }

    /**
     * 丢包率
     *
     * @return
     */
    public float lossRate() {
        if (!isSuccessful()) {
            return 0;
        }

        // The denominator is every entry, nulls included, and the numerator is every entry that is
        // not valid. Example: four packets, one with delay 0, give 1 / 4 = 0.25.
        float total = pingPackages.size();
        int targetCount = 0;
        for (SinglePackagePingResult singlePackagePingResult : pingPackages) {
            if (singlePackagePingResult != null
                    && singlePackagePingResult.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && singlePackagePingResult.delay != 0) {
                continue;
            } else {
                targetCount++;
            }
        }


        return FloatExt.formatStyle(targetCount / total);
    }

    /**
     * 最低rtt
     *
     * @return
     */
    public float bestDelay() {
        if (!isSuccessful()) {
            return 0;
        }

        // Starts at the largest float so the first valid delay always replaces it, and
        // isSuccessful guarantees there is at least one.
        float best = Float.MAX_VALUE;
        for (SinglePackagePingResult singlePackagePingResult : pingPackages) {
            if (singlePackagePingResult != null
                    && singlePackagePingResult.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && singlePackagePingResult.delay != 0 && singlePackagePingResult.delay < best) {
                best = singlePackagePingResult.delay;
            }
        }

        return FloatExt.formatStyle(best);
    }

    /**
     * 最高rtt
     *
     * @return
     */
    public float worstDelay() {
        if (!isSuccessful()) {
            return 0;
        }

        // Float.MIN_VALUE is the smallest positive float, not the most negative one, so any
        // positive delay replaces it.
        float worst = Float.MIN_VALUE;
        for (SinglePackagePingResult singlePackagePingResult : pingPackages) {
            if (singlePackagePingResult != null
                    && singlePackagePingResult.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && singlePackagePingResult.delay != 0 && singlePackagePingResult.delay > worst) {
                worst = singlePackagePingResult.delay;
            }
        }

        return FloatExt.formatStyle(worst);
    }

    /**
     * 最新rtt
     *
     * @return
     */
    public float lastDelay() {
        if (!isSuccessful()) {
            return 0;
        }

        // Walks backward so the newest valid packet wins and trailing lost packets are skipped:
        // delays 12, 15 and 0 return 15.
        for (int i = pingPackages.size() - 1; i >= 0; i--) {
            SinglePackagePingResult singlePackagePingResult = pingPackages.get(i);
            if (singlePackagePingResult != null
                    && singlePackagePingResult.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && singlePackagePingResult.delay != 0) {
                return FloatExt.formatStyle(singlePackagePingResult.delay);
            }
        }

        return 0;
    }


    /**
     * 标准差
     *
     * @return
     */
    public float stDev() {
        // The square root of the mean squared deviation around the formatted average. For delays
        // 10 and 20, this gives sqrt((25 + 25) / 2) = 5 before formatting.
        if (!isSuccessful()) {
            return 0;
        }

        float average = averageDelay();
        float sum = 0;
        int targetCount = 0;
        for (SinglePackagePingResult singlePackagePingResult : pingPackages) {
            if (singlePackagePingResult != null
                    && singlePackagePingResult.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && singlePackagePingResult.delay != 0) {
                sum += (singlePackagePingResult.getDelay() - average) * (singlePackagePingResult.getDelay() - average);
                targetCount++;
            }
        }

        // Divides by the count of valid packets, not that count minus one, so this is the
        // population deviation.
        return FloatExt.formatStyle((float) Math.sqrt(sum / targetCount));
    }

    /**
     * 连通网络时的 TTL (Time to live)
     * 是IP包中的一个值，它告诉网络包在被丢弃之前可以经过多少台路由设备(经过一台路由设备，标志性的TTL就减一，减为0，
     * 路由器就会抛弃数据包，并返回一个 "Time exceeded" 消息到数据包的信息源)
     *
     * @return
     */
    public int accessTTL() {
        // Returns the TTL of the first valid packet. Unlike the other statistics it does not check
        // isSuccessful, so an empty IP still yields a TTL when a valid packet exists.
        for (SinglePackagePingResult singlePackagePingResult : pingPackages) {

            if (singlePackagePingResult != null
                    && singlePackagePingResult.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && singlePackagePingResult.delay != 0) {
                return singlePackagePingResult.TTL;
            }
        }

        return 0;
    }


    /**
     * 根据rtt返回值判断此次ping是否是成功的，只要有一次返回的rtt不是 0 就说明这次 ping 成功了
     *
     * @return
     */
    public boolean isSuccessful() {

        // A null or empty IP marks the whole result as failed, even when its packets carry delays.
        if (TextUtils.isEmpty(targetIp)) {
            return false;
        }

        return isExistValidResult();
    }

    /**
     * Stops at the first valid packet; a null or empty list is never successful.
     */
    private boolean isExistValidResult() {

        boolean exist = false;

        if (pingPackages != null && pingPackages.size() > 0) {
            for (SinglePackagePingResult singlePackagePingResult : pingPackages) {

                if (singlePackagePingResult != null
                        && singlePackagePingResult.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                        && singlePackagePingResult.delay != 0) {
                    exist = true;
                    break;
                }
            }

        } else {
            return false;
        }

        return exist;
    }

    /**
     * Returns null rather than an empty result when the ping failed, so callers must check for
     * null.
     */
    public PingAnalyseResult analyse() {

        if (!isSuccessful()) {
            Log.d("PingResult", "ping result is error.");
            return null;
        }

        PingAnalyseResult analyseResult = new PingAnalyseResult();
        int resultCount = 0;
        int errorCount = 0;
        float best = Float.MAX_VALUE;
        float worst = Float.MIN_VALUE;
        float sum = 0f;
        float last = 0f;
        float average;
        float loss;
        // One pass sorts each entry into valid or error. Errors include null entries and lost
        // packets, as in lossRate.
        for (int i = 0; i < pingPackages.size(); ++i) {
            SinglePackagePingResult result = pingPackages.get(i);

            if (result != null && result.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && result.delay != 0) {
                resultCount++;
                if (result.delay < best) {
                    best = result.delay;
                }

                if (result.delay > worst) {
                    worst = result.delay;
                }

                last = result.delay;
                sum += result.delay;
            } else {
                errorCount++;
            }
        }
        // Example: delays 10 and 20 plus one lost packet give an average of 15 and a loss of 1 /
        // 3. resultCount is at least 1 here because isSuccessful passed.
        average = sum / resultCount;
        loss = (float) errorCount / pingPackages.size();
        float stDev = 0f;
        for (int i = 0; i < pingPackages.size(); ++i) {
            SinglePackagePingResult result = pingPackages.get(i);
            if (result != null && result.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && result.delay != 0) {
                stDev += (result.delay - average) * (result.delay - average);
            }
        }


        // None of these values goes through FloatExt.formatStyle, unlike the getters that
        // analyseLazy uses.
        analyseResult.setRttLast(last);
        analyseResult.setRttBest(best);
        analyseResult.setRttWorst(worst);
        analyseResult.setRttAvg(average);
        // Like stDev, this is the root of the mean of squares, but it uses the unrounded average.
        // Its figures can therefore differ slightly from those of analyseLazy.
        analyseResult.setRttStDev((float) Math.sqrt(stDev / resultCount));
        analyseResult.setLoss(loss);
        analyseResult.setHost(targetHost);
        return analyseResult;
    }


    /**
     * Each getter rescans the list and repeats the isSuccessful check, and stDev recomputes
     * averageDelay, so this takes several passes where analyse takes two.
     */
    public PingAnalyseResult analyseLazy() {

        if (!isSuccessful()) {
            Log.d("PingResult", "ping result is error.");
            return null;
        }

        PingAnalyseResult analyseResult = new PingAnalyseResult();
        analyseResult.setRttLast(lastDelay());
        analyseResult.setRttBest(bestDelay());
        analyseResult.setRttWorst(worstDelay());
        analyseResult.setRttAvg(averageDelay());
        analyseResult.setRttStDev(stDev());
        analyseResult.setLoss(lossRate());
        analyseResult.setHost(targetHost);
        return analyseResult;
    }
}
