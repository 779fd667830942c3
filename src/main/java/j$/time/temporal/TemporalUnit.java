package j$.time.temporal;

import j$.time.Duration;

/** A unit of time such as seconds or days. */
public interface TemporalUnit {
    /** True if the duration is an estimate (days and longer). */
    boolean isDurationEstimated();

    /**
     * Duration.of multiplies this for units that are not ChronoUnit.
     */
    Duration getDuration();
}
