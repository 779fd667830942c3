package j$.time.temporal;

/** A point in time that can measure spans and be moved. */
public interface Temporal {
    /** Whole units from this to endExclusive, truncated toward zero. */
    long n(Temporal endExclusive, TemporalUnit unit);

    /** Value of the given field. */
    long e(a_2 field);

    /** This plus amount of unit. */
    Temporal l(long amount, TemporalUnit unit);
}
