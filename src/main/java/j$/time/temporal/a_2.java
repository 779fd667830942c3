package j$.time.temporal;

/** Date-time fields. */
public enum a_2 {
    NANO_OF_SECOND
}
