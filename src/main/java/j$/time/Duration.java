/*
 * Models a time span as whole seconds plus a normalised nano part. Every factory funnels into
 * ofSeconds or create, and create returns the shared ZERO for an empty span. The private plus
 * method handles the arithmetic and normalises its result back through ofSeconds. toMillis,
 * toNanos and toString handle negative spans by borrowing one second, so that the parts share a
 * sign. Serialization writes a replacement object and refuses to read a Duration directly.
 */
package j$.time;

import j$.time.temporal.ChronoField;
import j$.time.temporal.ChronoUnit;
import j$.time.temporal.Temporal;
import j$.time.temporal.TemporalAmount;
import j$.time.temporal.TemporalUnit;
import j$.time.temporal.UnsupportedTemporalTypeException;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/**
 * Immutable span stored as seconds plus nanos, with nanos always in 0..999,999,999. A negative
 * span has negative seconds and non-negative nanos, so -1.5 s is seconds=-2, nanos=500,000,000.
 */
public final class Duration implements TemporalAmount, Comparable<Duration>, Serializable {
    /**
     * create returns this instance for any zero span, and toString's identity check relies on
     * that.
     */
    public static final Duration ZERO = new Duration(0L, 0);
    private static final long serialVersionUID = 3078945930695997490L;
    // Nanoseconds per second.
    private static final BigInteger NANOS_PER_SECOND = BigInteger.valueOf(1000000000);
    // Nanoseconds part.
    private final int nanos;
    // Seconds part.
    private final long seconds;

    public static Duration of(long amount, TemporalUnit unit) {
        Objects.requireNonNull(unit, "unit");
        // DAYS counts as exactly 86,400 seconds, so it is accepted before the check that rejects
        // units with an estimated duration.
        if (unit == ChronoUnit.DAYS) {
            return ZERO.plus(Math.multiplyExact(amount, 86400L), 0L);
        }
        if (unit.isDurationEstimated()) {
            throw new UnsupportedTemporalTypeException("Unit must not have an estimated duration");
        }
        if (amount == 0) {
            return ZERO;
        }
        if (unit instanceof ChronoUnit) {
            switch ((ChronoUnit) unit) {
                case NANOS:
                    return ZERO.plus(0L, amount);
                case MICROS:
                    // Splitting at one billion micros (1000 seconds) keeps amount*1000 from
                    // overflowing. For example, 2,500,000,000 micros becomes 2000 s plus
                    // 500,000,000,000 ns, and plus turns that into 2500 s.
                    return ZERO.plus((amount / 1000000000) * 1000, 0L).plus(0L, (amount % 1000000000) * 1000);
                case MILLIS:
                    // The remainder keeps the sign of amount, and plus normalises it. For -1500 ms
                    // this gives (-1 s, -500,000,000 ns), which becomes seconds=-2,
                    // nanos=500,000,000.
                    return ZERO.plus(amount / 1000, (amount % 1000) * 1000000);
                case SECONDS:
                    return ZERO.plus(amount, 0L);
                default:
                    // Other ChronoUnits multiply only the unit's whole seconds by amount, and
                    // multiplyExact throws on overflow.
                    return ZERO.plus(Math.multiplyExact(unit.getDuration().seconds, amount), 0L);
            }
        }
        Duration unitDuration = unit.getDuration();
        if (amount == 0) {
            unitDuration = ZERO;
        } else if (amount != 1) {
            // Adds seconds and nanos as a decimal with scale 9, multiplies by amount and shifts to
            // whole nanos. A unit of 1.5 s with amount 3 gives 4,500,000,000 ns, which splits into
            // [4, 500,000,000].
            BigInteger totalNanos = BigDecimal.valueOf(unitDuration.seconds).add(BigDecimal.valueOf(unitDuration.nanos, 9)).multiply(BigDecimal.valueOf(amount)).movePointRight(9).toBigIntegerExact();
            BigInteger[] secondsAndNanos = totalNanos.divideAndRemainder(NANOS_PER_SECOND);
            // A quotient wider than 63 bits cannot fit the long seconds field. A negative
            // remainder from truncating division is fixed later by ofSeconds.
            if (secondsAndNanos[0].bitLength() > 63) {
                throw new ArithmeticException("Exceeds capacity of Duration: " + totalNanos);
            }
            unitDuration = ofSeconds(secondsAndNanos[0].longValue(), secondsAndNanos[1].intValue());
        }
        return ZERO.plus(unitDuration.getSeconds(), 0L).plus(0L, unitDuration.getNano());
    }

    public static Duration ofMinutes(long minutes) {
        return create(Math.multiplyExact(minutes, 60L), 0);
    }

    public static Duration ofSeconds(long seconds) {
        return create(seconds, 0);
    }

    /**
     * floorDiv and floorMod move any nano surplus or deficit into seconds. ofSeconds(3, -1) gives
     * 2 s and 999,999,999 ns.
     */
    public static Duration ofSeconds(long seconds, long nanoAdjustment) {
        return create(Math.addExact(seconds, Math.floorDiv(nanoAdjustment, 1000000000)), (int) Math.floorMod(nanoAdjustment, 1000000000));
    }

    public static Duration ofMillis(long millis) {
        long seconds = millis / 1000;
        int millisPart = (int) (millis % 1000);
        // Java's % keeps the dividend's sign, so a negative remainder borrows a second. For -1 ms
        // this gives -1 s plus 999,000,000 ns.
        if (millisPart < 0) {
            millisPart += 1000;
            seconds--;
        }
        return create(seconds, millisPart * 1000000);
    }

    public static Duration ofNanos(long nanos) {
        long seconds = nanos / 1000000000;
        int nanoPart = (int) (nanos % 1000000000);
        if (nanoPart < 0) {
            nanoPart += 1000000000;
            seconds--;
        }
        return create(seconds, nanoPart);
    }

    public static Duration between(Temporal startInclusive, Temporal endExclusive) {
        try {
            // Tries the exact nano count first. An overflow, or a temporal without nano support,
            // drops to the seconds-based path.
            return ofNanos(startInclusive.until(endExclusive, ChronoUnit.NANOS));
        } catch (DateTimeException | ArithmeticException unused) {
            long seconds = startInclusive.until(endExclusive, ChronoUnit.SECONDS);
            long nanoDiff = 0L;
            try {
                nanoDiff = endExclusive.getLong(ChronoField.NANO_OF_SECOND) - startInclusive.getLong(ChronoField.NANO_OF_SECOND);
                // The seconds count truncates toward zero, so it is adjusted against the nano
                // difference. From 10.8 s to 12.3 s, until gives 1 and nanoDiff is -500,000,000,
                // so seconds becomes 2 and ofSeconds yields 1.5 s.
                if (seconds > 0 && nanoDiff < 0) {
                    seconds++;
                } else if (seconds < 0 && nanoDiff > 0) {
                    seconds--;
                }
            } catch (DateTimeException ignored) {
            }
            return ofSeconds(seconds, nanoDiff);
        }
    }

    private static Duration create(long seconds, int nanos) {
        // nanos widens to long, so the OR is zero only when both parts are zero.
        if ((nanos | seconds) == 0) {
            return ZERO;
        }
        return new Duration(seconds, nanos);
    }

    private Duration(long seconds, int nanos) {
        this.seconds = seconds;
        this.nanos = nanos;
    }

    public boolean isZero() {
        return (this.nanos | this.seconds) == 0;
    }

    public boolean isNegative() {
        // Because nanos is never negative, the sign of seconds decides. -0.5 s is stored with
        // seconds=-1.
        return this.seconds < 0;
    }

    public long getSeconds() {
        return this.seconds;
    }

    public int getNano() {
        return this.nanos;
    }

    // Returns this duration with the given seconds and nanoseconds added.
    private Duration plus(long secondsToAdd, long nanosToAdd) {
        // Adding nothing returns the same instance.
        if ((secondsToAdd | nanosToAdd) == 0) {
            return this;
        }
        // The sum of nanos and the nano remainder can lie between -1e9 and 2e9; ofSeconds
        // normalises it.
        return ofSeconds(Math.addExact(Math.addExact(this.seconds, secondsToAdd), nanosToAdd / 1000000000), this.nanos + (nanosToAdd % 1000000000));
    }

    @Override
    public final Temporal addTo(Temporal temporal) {
        // Seconds and nanos are added as two separate calls, and a call is skipped when its part
        // is zero.
        if (seconds != 0) {
            temporal = temporal.plus(seconds, ChronoUnit.SECONDS);
        }
        return nanos != 0 ? temporal.plus(nanos, ChronoUnit.NANOS) : temporal;
    }

    public long toMillis() {
        long seconds = this.seconds;
        long nanos = this.nanos;
        // Borrows one second so the nanos share the seconds' sign and division truncates toward
        // zero. For seconds=-1, nanos=500,000,000, the result is -500 ms.
        if (seconds < 0) {
            seconds++;
            nanos -= 1000000000;
        }
        return Math.addExact(Math.multiplyExact(seconds, 1000L), nanos / 1000000);
    }

    public long toNanos() {
        long seconds = this.seconds;
        long nanos = this.nanos;
        if (seconds < 0) {
            seconds++;
            nanos -= 1000000000;
        }
        // This uses the same borrow as toMillis. multiplyExact throws once the span passes about
        // 9.2e9 seconds.
        return Math.addExact(Math.multiplyExact(seconds, 1000000000), nanos);
    }

    @Override
    public int compareTo(Duration duration) {
        int compare = Long.compare(this.seconds, duration.seconds);
        // The difference fits an int because both nanos values lie in 0..999,999,999.
        return compare != 0 ? compare : this.nanos - duration.nanos;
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
        // Two durations are equal only when both their seconds and their nanos match.
        if (this.seconds == duration.seconds && this.nanos == duration.nanos) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // XOR-folds the high and low 32 bits of seconds into the int hash.
        return this.nanos * 51 + ((int) (seconds ^ (seconds >>> 32)));
    }

    @Override
    public final String toString() {
        if (this == ZERO) {
            return "PT0S";
        }
        long effectiveSeconds = this.seconds;
        // Moves toward zero so the H, M and S fields share the sign. For seconds=-1,
        // nanos=500,000,000 the seconds print as "-0".
        if (effectiveSeconds < 0 && nanos > 0) {
            effectiveSeconds++;
        }
        // Truncating division makes every field share the sign. -3661 s prints as PT-1H-1M-1S.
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
        // The seconds field is left out when it is zero with no fraction and an H or M field has
        // already been written, so one hour prints as PT1H.
        if (!(secs == 0 && nanos == 0 && sb.length() > 2)) {
            if (this.seconds >= 0 || nanos <= 0) {
                sb.append(secs);
            } else if (secs == 0) {
                sb.append("-0");
            } else {
                sb.append(secs);
            }
            if (nanos > 0) {
                int length = sb.length();
                if (this.seconds < 0) {
                    // Appending the fraction above one billion keeps its leading zeros. The extra
                    // leading digit is later overwritten by the point. For a negative span the
                    // fraction is 1e9 minus nanos, so nanos=500,000,000 appends 1500000000.
                    sb.append(2000000000 - nanos);
                } else {
                    sb.append(nanos + 1000000000);
                }
                // Trailing zeros are trimmed. The loop stops before the leading digit because
                // nanos is positive, so 1250000000 becomes 125.
                while (sb.charAt(sb.length() - 1) == '0') {
                    sb.setLength(sb.length() - 1);
                }
                // Replaces the placeholder leading digit, turning 125 into .25.
                sb.setCharAt(length, '.');
            }
            sb.append('S');
        }
        return sb.toString();
    }

    private Object writeReplace() {
        // Serialization writes a replacement object tagged with byte 1 instead of this instance.
        return new Ser((byte) 1, this);
    }

    private void readObject(ObjectInputStream objectInputStream) throws InvalidObjectException {
        // Reading a Duration directly from a stream is refused, so only the replacement path can
        // produce one.
        throw new InvalidObjectException("Deserialization via serialization delegate");
    }

    final void writeExternal(ObjectOutput objectOutput) throws IOException {
        // Writes seconds as a long, then nanos as an int.
        objectOutput.writeLong(this.seconds);
        objectOutput.writeInt(this.nanos);
    }
}
