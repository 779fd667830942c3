package j$.time.temporal;

/** An amount of time that can be added to a temporal. */
public interface TemporalAmount {
    /**
     * Duration adds its seconds, then its nanos, and returns the moved temporal.
     */
    Temporal addTo(Temporal temporal);
}
