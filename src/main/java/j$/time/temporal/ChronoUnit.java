/*
 * Units from NANOS to FOREVER, each tied to a Duration built when the enum loads. getDuration
 * returns that Duration, and isDurationEstimated depends only on declaration order.
 */
package j$.time.temporal;

import j$.time.Duration;

/** Standard units. Units from DAYS up have estimated durations (a year is 365.2425 days). */
public enum ChronoUnit implements TemporalUnit {
    NANOS(Duration.ofNanos(1)),
    MICROS(Duration.ofNanos(1000)),
    MILLIS(Duration.ofMillis(1)),
    SECONDS(Duration.ofSeconds(1)),
    MINUTES(Duration.ofMinutes(1)),
    HOURS(Duration.ofMinutes(60)),
    HALF_DAYS(Duration.ofSeconds(43200)),
    DAYS(Duration.ofSeconds(86400)),
    WEEKS(Duration.ofSeconds(7 * 86400)),
    /**
     * 31556952 / 12 = 2629746 seconds, with no remainder.
     */
    MONTHS(Duration.ofSeconds(31556952L / 12)),
    YEARS(Duration.ofSeconds(31556952L)),
    DECADES(Duration.ofSeconds(31556952L * 10)),
    CENTURIES(Duration.ofSeconds(31556952L * 100)),
    MILLENNIA(Duration.ofSeconds(31556952L * 1000)),
    /**
     * 31556952 × 10^9 is about 3.2 × 10^16, within long range.
     */
    ERAS(Duration.ofSeconds(31556952L * 1000000000)),
    FOREVER(Duration.ofSeconds(Long.MAX_VALUE, 999999999));

    private final Duration duration;

    ChronoUnit(Duration duration) {
        this.duration = duration;
    }

    @Override
    public boolean isDurationEstimated() {
        // Relies on declaration order: DAYS and every later constant give true, while HALF_DAYS
        // and shorter units give false.
        return compareTo(DAYS) >= 0;
    }

    @Override
    public Duration getDuration() {
        return duration;
    }
}
