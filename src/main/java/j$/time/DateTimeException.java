package j$.time;

/** Unchecked date-time exception, e.g. a temporal that cannot supply a value. */
public class DateTimeException extends RuntimeException {
    /**
     * Unchecked, so Duration.between can catch it without declaring it.
     */
    public DateTimeException(String message) {
        super(message);
    }
}
