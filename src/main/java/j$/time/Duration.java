package j$.time;

import j$.time.temporal.ChronoUnit;
import j$.time.temporal.Temporal;
import j$.time.temporal.TemporalUnit;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/**
 * Immutable span stored as seconds a plus nanos b, with b always in 0..999,999,999. A negative
 * span has negative a and non-negative b, so -1.5 s is a=-2, b=500,000,000.
 */
public final class Duration implements j$.time.temporal.p_2, Comparable<Duration>, Serializable {
    public static final Duration ZERO = new Duration(0L, 0);
    private static final long serialVersionUID = 3078945930695997490L;
    // Nanoseconds per second.
    private static final BigInteger c = BigInteger.valueOf(1000000000);
    // Nanoseconds part.
    private final int b;
    // Seconds part.
    private final long a;

    public static Duration of(long amount, TemporalUnit unit) {
        Duration duration = ZERO;
        Objects.requireNonNull(unit, "unit");
        if (unit == ChronoUnit.DAYS) {
            // DAYS is a fixed 86,400 s here. Overflow throws ArithmeticException.
            return duration.J(Math.multiplyExact(amount, (long) 86400), 0L);
        }
        if (unit.B()) {
            throw new j$.time.temporal.t("Unit must not have an estimated duration");
        }
        if (amount == 0) {
            return duration;
        }
        if (unit instanceof ChronoUnit) {
            switch ((ChronoUnit) unit) {
                case NANOS:
                    return duration.J(0L, amount);
                case MICROS:
                    // Splits the value into blocks of 1e9 µs (1000 s each) and a remainder, so the
                    // remainder times 1000 cannot overflow. For example, 2,500,000,000 µs gives
                    // 2000 s plus 500 s.
                    return duration.J((amount / 1000000000) * 1000, 0L).J(0L, (amount % 1000000000) * 1000);
                case MILLIS:
                    // 1500 ms gives 1 s plus 500,000,000 ns. A negative remainder is normalised by
                    // ofSeconds.
                    return duration.J(amount / 1000, (amount % 1000) * 1000000);
                case SECONDS:
                    return duration.J(amount, 0L);
                default:
                    return duration.J(Math.multiplyExact(unit.getDuration().a, amount), 0L);
            }
        }
        Duration unitDuration = unit.getDuration();
        if (amount == 0) {
            unitDuration = ZERO;
        } else if (amount != 1) {
            // Uses exact decimal math: unit seconds plus nanos at scale 9, times amount, shifted
            // to whole nanoseconds.
            BigInteger totalNanos = BigDecimal.valueOf(unitDuration.a).add(BigDecimal.valueOf((long) unitDuration.b, 9)).multiply(BigDecimal.valueOf(amount)).movePointRight(9).toBigIntegerExact();
            BigInteger[] secondsAndNanos = totalNanos.divideAndRemainder(c);
            // The seconds must fit a signed long.
            if (secondsAndNanos[0].bitLength() > 63) {
                throw new ArithmeticException("Exceeds capacity of Duration: " + totalNanos);
            }
            unitDuration = ofSeconds(secondsAndNanos[0].longValue(), (long) secondsAndNanos[1].intValue());
        }
        return duration.J(unitDuration.getSeconds(), 0L).J(0L, (long) unitDuration.getNano());
    }

    public static Duration ofMinutes(long minutes) {
        return s(Math.multiplyExact(minutes, (long) 60), 0);
    }

    public static Duration B(long seconds) {
        return s(seconds, 0);
    }

    public static Duration ofSeconds(long seconds, long nanoAdjustment) {
        // floorDiv/floorMod borrow from seconds to keep nanos in range. ofSeconds(3, -1) gives 2 s
        // plus 999,999,999 ns.
        return s(Math.addExact(seconds, Math.floorDiv(nanoAdjustment, 1000000000)), (int) Math.floorMod(nanoAdjustment, 1000000000));
    }

    public static Duration ofMillis(long millis) {
        long seconds = millis / 1000;
        int millisPart = (int) (millis % 1000);
        // Java % keeps the dividend's sign. -1 ms becomes -1 s plus 999 ms.
        if (millisPart < 0) {
            millisPart += 1000;
            seconds--;
        }
        return s(seconds, millisPart * 1000000);
    }

    public static Duration ofNanos(long nanos) {
        long seconds = nanos / 1000000000;
        int nanoPart = (int) (nanos % 1000000000);
        if (nanoPart < 0) {
            nanoPart = (int) (((long) nanoPart) + 1000000000);
            seconds--;
        }
        return s(seconds, nanoPart);
    }

    public static Duration between(Temporal startInclusive, Temporal endExclusive) {
        try {
            // A nanosecond count overflows a long beyond about 292 years. The fallback combines
            // whole seconds with the nano-of-second difference.
            return ofNanos(startInclusive.n(endExclusive, ChronoUnit.NANOS));
        } catch (c | ArithmeticException unused) {
            long seconds = startInclusive.n(endExclusive, ChronoUnit.SECONDS);
            long nanoDiff = 0L;
            j$.time.temporal.a_2 nanoOfSecond = j$.time.temporal.a_2.NANO_OF_SECOND;
            try {
                nanoDiff = endExclusive.e(nanoOfSecond) - startInclusive.e(nanoOfSecond);
                // Whole seconds truncate toward zero, so the seconds are adjusted when the nanos
                // have the opposite sign. Going from x.7 s to (x+4).5 s gives 4 s and -0.2 s,
                // which becomes 5 s and -0.2 s, i.e. 4.8 s.
                if (seconds > 0 && nanoDiff < 0) {
                    seconds++;
                } else if (seconds < 0 && nanoDiff > 0) {
                    seconds--;
                }
            } catch (c ignored) {
            }
            return ofSeconds(seconds, nanoDiff);
        }
    }

    private static Duration s(long seconds, int nanos) {
        // The OR is zero only when both parts are zero, so every zero result shares the ZERO
        // instance.
        if ((((long) nanos) | seconds) == 0) {
            return ZERO;
        }
        return new Duration(seconds, nanos);
    }

    private Duration(long seconds, int nanos) {
        this.a = seconds;
        this.b = nanos;
    }

    public boolean isZero() {
        return (((long) this.b) | this.a) == 0;
    }

    public boolean isNegative() {
        return this.a < 0;
    }

    public long getSeconds() {
        return this.a;
    }

    public int getNano() {
        return this.b;
    }

    // Returns this duration with the given seconds and nanoseconds added.
    private Duration J(long secondsToAdd, long nanosToAdd) {
        if ((secondsToAdd | nanosToAdd) == 0) {
            return this;
        }
        // The sum of b and the nano remainder can lie between -1e9 and 2e9; ofSeconds normalises
        // it.
        return ofSeconds(Math.addExact(Math.addExact(this.a, secondsToAdd), nanosToAdd / 1000000000), ((long) this.b) + (nanosToAdd % 1000000000));
    }

    @Override
    public final Temporal q(Temporal temporal) {
        long seconds = this.a;
        if (seconds != 0) {
            temporal = temporal.l(seconds, ChronoUnit.SECONDS);
        }
        int nanos = this.b;
        return nanos != 0 ? temporal.l((long) nanos, ChronoUnit.NANOS) : temporal;
    }

    public long toMillis() {
        long seconds = this.a;
        long nanos = (long) this.b;
        // Borrows one second so the nanos share the seconds' sign and division truncates toward
        // zero. For a=-1, b=500,000,000, the result is -500 ms.
        if (seconds < 0) {
            seconds++;
            nanos -= 1000000000;
        }
        return Math.addExact(Math.multiplyExact(seconds, (long) 1000), nanos / 1000000);
    }

    public long toNanos() {
        long seconds = this.a;
        long nanos = (long) this.b;
        if (seconds < 0) {
            seconds++;
            nanos -= 1000000000;
        }
        return Math.addExact(Math.multiplyExact(seconds, 1000000000), nanos);
    }

    @Override
    public int compareTo(Duration duration) {
        int compare = Long.compare(this.a, duration.a);
        // The difference fits an int because both b values lie in 0..999,999,999.
        return compare != 0 ? compare : this.b - duration.b;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Duration)) {
            return false;
        }
        Duration duration = (Duration) obj;
        if (this.a == duration.a && this.b == duration.b) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        long seconds = this.a;
        return this.b * 51 + ((int) (seconds ^ (seconds >>> 32)));
    }

    @Override
    public final String toString() {
        if (this == ZERO) {
            return "PT0S";
        }
        long effectiveSeconds = this.a;
        int nanos = this.b;
        // Moves toward zero so the H, M and S fields share the sign. For a=-1, b=500,000,000 the
        // seconds print as "-0".
        if (effectiveSeconds < 0 && nanos > 0) {
            effectiveSeconds++;
        }
        long hours = effectiveSeconds / 3600;
        StringBuilder sb = new StringBuilder(24);
        sb.append("PT");
        if (hours != 0) {
            sb.append(hours);
            sb.append('H');
        }
        int minutes = (int) ((effectiveSeconds % 3600) / 60);
        if (minutes != 0) {
            sb.append(minutes);
            sb.append('M');
        }
        int secs = (int) (effectiveSeconds % 60);
        // The seconds field is omitted when it is zero and hours or minutes were already printed.
        if (!(secs == 0 && nanos == 0 && sb.length() > 2)) {
            if (this.a >= 0 || nanos <= 0) {
                sb.append(secs);
            } else if (secs == 0) {
                sb.append("-0");
            } else {
                sb.append(secs);
            }
            if (nanos > 0) {
                int length = sb.length();
                if (this.a < 0) {
                    // 2e9 minus the nanos gives a leading 1 followed by nine fraction digits.
                    // 1,500,000,000 strips to "15", and the 1 becomes '.', giving "-0.5".
                    sb.append(2000000000 - ((long) nanos));
                } else {
                    // Adding 1e9 zero-pads to nine digits behind a leading 1, which becomes the
                    // '.'. 1 ns gives ".000000001".
                    sb.append(((long) nanos) + 1000000000);
                }
                while (sb.charAt(sb.length() - 1) == '0') {
                    sb.setLength(sb.length() - 1);
                }
                sb.setCharAt(length, '.');
            }
            sb.append('S');
        }
        return sb.toString();
    }

    private Object writeReplace() {
        // Serialization goes through a replacement object; readObject below rejects streams that
        // bypass it.
        return new u((byte) 1, this);
    }

    private void readObject(ObjectInputStream objectInputStream) throws InvalidObjectException {
        throw new InvalidObjectException("Deserialization via serialization delegate");
    }

    final void writeExternal(ObjectOutput objectOutput) throws IOException {
        // Writes seconds, then nanos. The reader must consume them in this order.
        objectOutput.writeLong(this.a);
        objectOutput.writeInt(this.b);
    }
}
