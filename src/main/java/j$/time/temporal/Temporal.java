package j$.time.temporal;

/** A point in time that can measure spans and be moved. */
public interface Temporal {
    /** Whole units from this to endExclusive, truncated toward zero. */
    long until(Temporal endExclusive, TemporalUnit unit);

    /** Value of the given field. */
    long getLong(ChronoField field);

    /** This plus amount of unit. */
    Temporal plus(long amount, TemporalUnit unit);
}
