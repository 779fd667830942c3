package j$.time.temporal;

/** Date-time fields. */
public enum ChronoField {
    /**
     * The only field Duration.between reads, for the sub-second difference.
     */
    NANO_OF_SECOND
}
