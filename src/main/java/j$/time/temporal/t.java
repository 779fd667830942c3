package j$.time.temporal;

import j$.time.c;

/** Thrown when a unit cannot be used, e.g. one with an estimated duration. */
public class t extends c {
    public t(String message) {
        super(message);
    }
}
