package j$.time.temporal;

import j$.time.DateTimeException;

/** Thrown when a unit cannot be used, e.g. one with an estimated duration. */
public class UnsupportedTemporalTypeException extends DateTimeException {
    /**
     * A DateTimeException, so catches of that type also take this.
     */
    public UnsupportedTemporalTypeException(String message) {
        super(message);
    }
}
