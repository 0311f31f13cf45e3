/*
 * Tests ping figures from a real command and from hand-built results. The two figures overloads
 * flatten PingAnalyseResult and PingResult into the same order: average, loss, best, worst, last,
 * standard deviation. That lets both be compared as arrays.
 */
package com.garbelix.wrapper.sdk.cpd.ping;

import static com.garbelix.wrapper.sdk.cpd.bean.CommandStatus.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingTest {
    static float[] figures(PingAnalyseResult r) {
        return new float[]{r.getRttAvg(), r.getLoss(), r.getRttBest(), r.getRttWorst(), r.getRttLast(), r.getRttStDev()};
    }

    static float[] figures(PingResult r) {
        return new float[]{r.averageDelay(), r.lossRate(), r.bestDelay(), r.worstDelay(), r.lastDelay(), r.stDev()};
    }

    /**
     * Each delay above zero becomes a successful package and zero becomes a failed one. Each is
     * added through its own setPingPackages call.
     */
    static PingResult result(float... delays) {
        var result = new PingResult("h", "127.0.0.1", 0);
        for (var delay : delays) result.setPingPackages(asList(
                new SinglePackagePingResult(delay > 0 ? CMD_STATUS_SUCCESSFUL : CMD_STATUS_FAILED, delay, 64)));
        return result;
    }

    @Test
    public void pingsLocalHost() {
        for (var host : asList("127.0.0.1", "localhost")) {
            var result = PingCommand.execute(host, 3);
            var figures = figures(result.analyse());
            // Against the loopback host, every package must be answered, with zero loss and
            // positive delays.
            assertTrue(result.isSuccessful() && result.accessTTL() > 0 && figures[1] == 0
                    && figures[0] > 0 && figures[2] > 0 && figures[3] > 0 && figures[4] > 0);
            // The lazy analysis must agree with the full one to within 0.01.
            assertArrayEquals(figures, figures(result.analyseLazy()), 0.01f);
        }
    }

    @Test
    public void unknownHostGivesNoFigures() {
        var result = PingCommand.execute("no-such-host.invalid", 3);
        assertTrue(!result.isSuccessful() && result.analyse() == null && result.accessTTL() == 0);
        // With no answer at all, all six figures are zero.
        assertArrayEquals(new float[6], figures(result), 0);
    }

    @Test
    public void figuresCountOnlyAnsweredPackages() {
        var result = result(10, 20, 0);
        // Worked from delays 10, 20 and 0, counting only the answered 10 and 20: the average is 15
        // and the loss is 1/3. Best is 10, worst 20, and last 20, because the failed 0 is skipped.
        // The standard deviation is sqrt((25 + 25) / 2) = 5.
        float[] expected = {15, .33f, 10, 20, 20, 5};
        assertArrayEquals(expected, figures(result), 1e-3f);
        assertArrayEquals(expected, figures(result.analyse()), 0.01f);
        assertFalse(result(0, 0).isSuccessful());
    }
}
