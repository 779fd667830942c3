package j$.time;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/** Serialization proxy: a type byte followed by the object's own data. Type 1 is Duration. */
final class u implements Externalizable {
    private static final long serialVersionUID = -7683839454370182990L;
    private byte a;
    private Object b;

    /** For Externalizable deserialization only. */
    public u() {
    }

    u(byte type, Object object) {
        this.a = type;
        this.b = object;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeByte(a);
        ((Duration) b).writeExternal(out);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException {
        a = in.readByte();
        long seconds = in.readLong();
        b = Duration.ofSeconds(seconds, in.readInt());
    }

    private Object readResolve() {
        return b;
    }
}
