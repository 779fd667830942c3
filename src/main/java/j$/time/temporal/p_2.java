package j$.time.temporal;

/** An amount of time that can be added to a temporal. */
public interface p_2 {
    Temporal q(Temporal temporal);
}
