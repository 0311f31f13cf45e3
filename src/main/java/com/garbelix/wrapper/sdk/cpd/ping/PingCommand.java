package com.garbelix.wrapper.sdk.cpd.ping;

import com.garbelix.wrapper.sdk.cpd.bean.CommandStatus;
import com.garbelix.wrapper.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system ping command and reads its output into a PingResult.
 */
public class PingCommand {

    private static final String TAG = "PingCommand";
    /**
     * The target's address in the first line, e.g. "PING localhost (127.0.0.1) 56(84) bytes".
     */
    private static final Pattern TARGET_IP = Pattern.compile("\\(([0-9a-fA-F.:]+)\\)");
    /**
     * A reply, e.g. "64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.045 ms".
     */
    private static final Pattern REPLY = Pattern.compile("icmp_seq=(\\d+) ttl=(\\d+) time=([\\d.]+)");

    /**
     * Runs "ping -c count host". Each icmp_seq from 1 to count gives one package: a reply is
     * successful, with its time and TTL; a missing one has the failure status.
     */
    public static PingResult execute(String host, int count) {
        long timestamp = System.currentTimeMillis();
        List<String> lines = new ArrayList<>();
        try {
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), host)
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            process.waitFor();
        } catch (Exception e) {
            LogUtils.e(TAG, "ping " + host, e);
        }

        String targetIp = "";
        if (!lines.isEmpty()) {
            Matcher matcher = TARGET_IP.matcher(lines.get(0));
            if (matcher.find()) {
                targetIp = matcher.group(1);
            }
        }
        SinglePackagePingResult[] packages = new SinglePackagePingResult[count];
        for (String line : lines) {
            Matcher matcher = REPLY.matcher(line);
            if (matcher.find()) {
                int seq = Integer.parseInt(matcher.group(1));
                if (seq >= 1 && seq <= count) {
                    packages[seq - 1] = new SinglePackagePingResult(CommandStatus.CMD_STATUS_SUCCESSFUL,
                            Float.parseFloat(matcher.group(3)), Integer.parseInt(matcher.group(2)));
                }
            }
        }
        List<SinglePackagePingResult> pingPackages = new ArrayList<>();
        for (SinglePackagePingResult singlePackage : packages) {
            pingPackages.add(singlePackage != null ? singlePackage
                    : new SinglePackagePingResult(CommandStatus.CMD_STATUS_FAILED, 0, 0));
        }
        return new PingResult(host, targetIp, timestamp).setPingPackages(pingPackages);
    }
}
