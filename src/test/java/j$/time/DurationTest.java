package j$.time;

import static j$.time.Duration.*;
import static j$.time.temporal.ChronoUnit.*;
import static org.junit.Assert.*;

import j$.time.temporal.Temporal;
import j$.time.temporal.TemporalUnit;
import j$.time.temporal.ChronoField;
import j$.time.temporal.UnsupportedTemporalTypeException;
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import org.junit.Test;

public class DurationTest {
    static final long NS = 1000000000L;

    /** Fixed instant; bad makes until(.., NANOS) and getLong(..) throw DateTimeException. */
    static final class Inst implements Temporal {
        final long s; final long n; final boolean bad;
        Inst(long s, long n, boolean bad) { this.s = s; this.n = n; this.bad = bad; }
        Inst(long s, long n) { this(s, n, false); }

        public long until(Temporal end, TemporalUnit unit) {
            Inst e = (Inst) end;
            long ds = e.s - s, dn = e.n - n;
            if (unit == SECONDS) return ds > 0 && dn < 0 ? ds - 1 : ds < 0 && dn > 0 ? ds + 1 : ds;
            if (bad) throw new DateTimeException("no nanos");
            return Math.addExact(Math.multiplyExact(ds, NS), dn); // overflows for long spans
        }
        public long getLong(ChronoField field) { if (bad) throw new DateTimeException("no field"); return n; }
        public Temporal plus(long amt, TemporalUnit unit) {
            return unit == SECONDS ? new Inst(s + amt, n) : new Inst(s + Math.floorDiv(n + amt, NS), Math.floorMod(n + amt, NS));
        }
    }

    static TemporalUnit unit(Duration d, boolean estimated) {
        return new TemporalUnit() {
            public boolean isDurationEstimated() { return estimated; }
            public Duration getDuration() { return d; }
        };
    }

    static void is(long s, long n, Duration d) {
        assertEquals(s + "s" + n, d.getSeconds() + "s" + d.getNano());
    }

    @Test public void ofChronoUnits() {
        is(172800, 0, of(2, DAYS));
        assertSame(ZERO, of(0, HOURS));
        is(-1, NS - 1, of(-1, NANOS));
        is(2500, 0, of(2500000000L, MICROS));
        is(-2, 500000000, of(-1500, MILLIS));
        is(5, 0, of(5, SECONDS));
        is(7200, 0, of(2, HOURS));
        try { of(1, MONTHS); fail(); } catch (UnsupportedTemporalTypeException expected) { assertTrue(expected instanceof DateTimeException); }
        try { of(Long.MAX_VALUE, DAYS); fail(); } catch (ArithmeticException expected) { }
    }

    @Test public void ofCustomUnit() {
        TemporalUnit u = unit(ofMillis(1500), false);
        is(1, 500000000, of(1, u));
        is(-5, 500000000, of(-3, u));
        is(0, 750000000, of(3, unit(ofMillis(250), false)));
        try { of(1, unit(ofSeconds(1), true)); fail(); } catch (UnsupportedTemporalTypeException expected) { }
        try { of(Long.MAX_VALUE, u); fail(); } catch (ArithmeticException expected) { }
    }

    @Test public void chronoUnitDurationsAndInitOrder() throws Exception {
        assertFalse(HALF_DAYS.isDurationEstimated());
        assertTrue(DAYS.isDurationEstimated());
        is(2629746, 0, MONTHS.getDuration());
        is(Long.MAX_VALUE, NS - 1, FOREVER.getDuration());
        URL[] cp = {Duration.class.getProtectionDomain().getCodeSource().getLocation()};
        for (String first : new String[] {"j$.time.temporal.ChronoUnit", "j$.time.Duration"}) {
            ClassLoader fresh = new URLClassLoader(cp, null);
            Class.forName(first, true, fresh);
            Object nanos = Class.forName("j$.time.temporal.ChronoUnit", true, fresh).getField("NANOS").get(null);
            assertEquals("PT0.000000001S", nanos.getClass().getMethod("getDuration").invoke(nanos).toString());
        }
    }

    @Test public void factoriesAndConversions() {
        is(-1, 999000000, ofMillis(-1));
        is(-1, NS - 1, ofNanos(-1));
        is(-1, 0, ofNanos(-NS));
        is(120, 0, ofMinutes(2));
        try { ofMinutes(Long.MAX_VALUE); fail(); } catch (ArithmeticException expected) { }
        assertEquals(-1500, ofMillis(-1500).toMillis());
        assertEquals(0, ofNanos(-1).toMillis());
        assertEquals(-1, ofNanos(-1).toNanos());
    }

    @Test public void betweenTemporals() {
        is(4, 800000000, between(new Inst(0, 700000000), new Inst(5, 500000000)));
        long far = 100000000000L; // nanos overflow a long: fallback path, adjusted both ways
        is(far - 1, 800000000, between(new Inst(0, 700000000), new Inst(far, 500000000)));
        is(-far, 200000000, between(new Inst(far, 500000000), new Inst(0, 700000000)));
        is(3, 0, between(new Inst(1, 5, true), new Inst(4, 9, true))); // DateTimeException thrown: seconds only
    }

    @Test public void addToTemporal() {
        Inst r = (Inst) ofMillis(-1500).addTo(new Inst(10, 700000000));
        assertEquals(9, r.s);
        assertEquals(200000000, r.n);
        assertSame(r, ZERO.addTo(r));
    }

    @Test public void compareEqualsHash() {
        Duration a = ofMillis(1500), b = ofSeconds(1, 500000000);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals(0, a.compareTo(b));
        assertTrue(a.compareTo(ofSeconds(2)) < 0);
        assertNotEquals(a, ofMillis(1501));
        assertNotEquals(a, "PT1.5S");
    }

    @Test public void isoText() {
        assertEquals("PT0S", ZERO.toString());
        assertEquals("PT1H1M1S", ofSeconds(3661).toString());
        assertEquals("PT-1H-1M", ofMinutes(-61).toString());
        assertEquals("PT-0.5S", ofMillis(-500).toString());
        assertEquals("PT-1M-0.5S", ofMillis(-60500).toString());
        assertEquals("PT0.000000001S", ofNanos(1).toString());
    }

    @Test public void serializationRoundTrip() throws Exception {
        Duration d = ofSeconds(-2, 123456789);
        assertEquals(d, roundTrip(d));
        assertSame(ZERO, roundTrip(ZERO));
    }

    static Object roundTrip(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) { out.writeObject(o); }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) { return in.readObject(); }
    }
}
