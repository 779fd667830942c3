/*
 * Holds one static no-op entry point that accepts no input.
 */
package app.noop;

@SuppressWarnings({"WeakerAccess", "EmptyMethod"})
public final class NoOpTaskA {

    // Does nothing.
    public static void execute() {

    }

}
