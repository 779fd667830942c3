package j$.time;

/** Unchecked date-time exception, e.g. a temporal that cannot supply a value. */
public class c extends RuntimeException {
    public c(String message) {
        super(message);
    }
}
