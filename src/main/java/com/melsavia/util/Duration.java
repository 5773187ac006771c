/*
 * A length of time split into hours, minutes, seconds and milliseconds.
 */
package com.melsavia.util;

public final class Duration {

    public final int hours;
    public final int minutes;
    public final int seconds;
    public final int millis;

    public Duration(long totalMillis) {
        this(0, 0, 0, totalMillis);
    }

    /**
     * The parts may exceed their usual range; they are summed and split again, so 0, 0, 90, 0 is
     * one minute and thirty seconds.
     */
    public Duration(long hours, long minutes, long seconds, long millis) {
        final long total = ((hours * 60 + minutes) * 60 + seconds) * 1000 + millis;
        this.hours = (int) (total / 3_600_000);
        this.minutes = (int) (total / 60_000 % 60);
        this.seconds = (int) (total / 1000 % 60);
        this.millis = (int) (total % 1000);
    }

    public long getTotalMillis() {
        return ((hours * 60L + minutes) * 60 + seconds) * 1000 + millis;
    }

    /**
     * Formats as h:mm:ss.t, so 83400 gives 0:01:23.4.
     */
    public static String toString(long totalMillis) {
        final Duration d = new Duration(totalMillis);
        return String.format("%d:%02d:%02d.%d", d.hours, d.minutes, d.seconds, d.millis / 100);
    }
}
