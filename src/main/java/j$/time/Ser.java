/*
 * writeExternal writes the type byte and then whatever the Duration writes for itself.
 * readExternal reads the type byte, then a long of seconds and an int of nanoseconds, and builds a
 * Duration from them, so both sides must agree on that layout.
 */
package j$.time;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/** Serialization proxy: a type byte followed by the object's own data. Type 1 is Duration. */
final class Ser implements Externalizable {
    private static final long serialVersionUID = -7683839454370182990L;
    private byte type;
    private Object object;

    /** For Externalizable deserialization only. */
    public Ser() {
    }

    Ser(byte type, Object object) {
        this.type = type;
        this.object = object;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeByte(type);
        ((Duration) object).writeExternal(out);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        type = in.readByte();
        long seconds = in.readLong();
        object = Duration.ofSeconds(seconds, in.readInt());
    }

    /**
     * Java serialization calls this after readExternal, so the reader gets the Duration in place
     * of the Ser.
     */
    private Object readResolve() {
        return object;
    }
}
