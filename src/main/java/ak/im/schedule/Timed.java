/*
 * Immutable triple of a value, a time and its TimeUnit, compared field by field, with
 * time(TimeUnit) converting the stored time into another unit.
 */
package ak.im.schedule;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.TimeUnit;

public final class Timed<T> {
    final T value;
    final long time;
    final TimeUnit unit;

    public Timed(T value, long time, TimeUnit unit) {
        // Only unit goes through ObjectHelper.requireNonNull; value may be null, and hashCode maps a
        // null value to 0.
        this.value = value;
        this.time = time;
        this.unit = ObjectHelper.requireNonNull(unit, "unit is null");
    }

    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Timed) {
            Timed<?> v = (Timed) o;
            // Units are compared as they are, not converted: 1000 ms and 1 s give unequal Timed
            // objects.
            result = ObjectHelper.equals(this.value, v.value) && this.time == v.time && ObjectHelper.equals(this.unit, v.unit);
        }
        return result;
    }

    public int hashCode() {
        int result = this.value != null ? this.value.hashCode() : 0;
        result = result * 31 + (int) (this.time ^ this.time >>> 31);
        return result * 31 + this.unit.hashCode();
    }

    public long time() {
        return this.time;
    }

    public String toString() {
        return "Timed[time=" + this.time + ", unit=" + this.unit + ", value=" + this.value + "]";
    }

    public TimeUnit unit() {
        return this.unit;
    }

    public T value() {
        return this.value;
    }

    public long time(TimeUnit unit) {
        // TimeUnit.convert truncates toward zero, so 1500 ms read in SECONDS gives 1, and it
        // saturates at Long.MIN_VALUE or Long.MAX_VALUE on overflow.
        return unit.convert(this.time, this.unit);
    }
}
