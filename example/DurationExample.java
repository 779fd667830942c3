// Run after the build, from the repo root:  java -cp target/classes example/DurationExample.java
import app.noop.NoOpTaskA;
import app.noop.NoOpTaskB;
import app.noop.NoOpTaskC;
import j$.time.Duration;
import j$.time.temporal.ChronoUnit;
import j$.time.temporal.Temporal;
import j$.time.temporal.TemporalUnit;
import j$.time.temporal.ChronoField;
import java.io.*;

public class DurationExample {
    /** A tiny instant: whole seconds plus nano-of-second. */
    record Instant(long sec, long nano) implements Temporal {
        /**
         * The gap is converted to nanoseconds with overflow-checked arithmetic, then divided by
         * the unit's length in nanoseconds, truncating toward zero.
         */
        public long until(Temporal end, TemporalUnit unit) {
            Instant e = (Instant) end;
            // For start 10.7s and end 14.5s, this gives 4 s times 1e9 minus 200,000,000, which is
            // 3,800,000,000 ns.
            long nanos = Math.addExact(Math.multiplyExact(e.sec - sec, 1_000_000_000L), e.nano - nano);
            return nanos / (unit.getDuration().getSeconds() * 1_000_000_000L + unit.getDuration().getNano());
        }
        public long getLong(ChronoField field) { return nano; }
        public Temporal plus(long amount, TemporalUnit unit) {
            // SECONDS is scaled by a billion; every other unit is added as nanoseconds.
            long nanos = nano + amount * (unit == ChronoUnit.SECONDS ? 1_000_000_000L : 1);
            // floorDiv and floorMod keep nano in 0 to 999,999,999 even for negative results, e.g.
            // 700,000,000 minus 800,000,000 gives one second less and nano 900,000,000.
            return new Instant(sec + Math.floorDiv(nanos, 1_000_000_000L), Math.floorMod(nanos, 1_000_000_000L));
        }
    }

    public static void main(String[] args) throws Exception {
        Duration d = Duration.of(90, ChronoUnit.MINUTES);
        // 90 minutes is 5,400,000 ms.
        System.out.println("of(90, MINUTES) = " + d + " = " + d.toMillis() + " ms");
        System.out.println("ofMinutes(-2)   = " + Duration.ofMinutes(-2));
        Instant start = new Instant(10, 700_000_000), end = new Instant(14, 500_000_000);
        System.out.println("between         = " + Duration.between(start, end));
        // Adding 5400 seconds to start gives sec 5410 with nano unchanged at 700,000,000.
        System.out.println("start + d       = " + d.addTo(start));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Duration is serializable, so the value read back compares equal.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) { out.writeObject(d); }
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        System.out.println("round trip      = " + back + ", equal: " + d.equals(back));

        NoOpTaskA.execute();
        NoOpTaskB.execute();
        NoOpTaskC.execute();
        System.out.println("NoOpTaskA/B/C.execute() done");
    }
}
