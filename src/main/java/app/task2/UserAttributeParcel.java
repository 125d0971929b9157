/*
 * A parcelable named user attribute with a timestamp, an origin and at most one value, stored as a
 * long, a double or a string. It is written through ParcelCreator.write and read back through
 * CREATOR, a ParcelCreator built with 3.
 */
package app.task2;

import android.os.Parcel;
import android.os.Parcelable;

import d3.v_2;
import e3.a_2;

public final class UserAttributeParcel extends a_2 {

    public static final Parcelable.Creator<UserAttributeParcel> CREATOR = new ParcelCreator(3);

    public final String name;

    public final String stringValue;

    public final long timestamp;

    public final String origin;

    /**
     * This is the type passed to the full constructor. The value constructors always set it to 2.
     */
    public final int type;

    public final Double doubleValue;

    public final Long longValue;

    /**
     * The full constructor takes every field directly. Only the type decides whether the double
     * value comes from the Float argument or from the Double argument.
     */
    public UserAttributeParcel(int i, String str, long j, Long l, Float f, String str2, String str3, Double d) {
        this.type = i;
        this.name = str;
        this.timestamp = j;
        this.longValue = l;
        // Type 1 carries the double value in the float field.
        if (i == 1) {
            this.doubleValue = f != null ? Double.valueOf(f.doubleValue()) : null;
        } else {
            this.doubleValue = d;
        }
        this.stringValue = str2;
        this.origin = str3;
    }

    /**
     * The property's timestamp, value, name and origin are passed in the order the four-argument
     * constructor expects.
     */
    public UserAttributeParcel(ConditionalUserProperty conditionalUserProperty) {
        this(conditionalUserProperty.timestamp, conditionalUserProperty.value, conditionalUserProperty.name, conditionalUserProperty.origin);
    }

    /**
     * The value's runtime class decides which field is filled. For example, 5L goes into
     * longValue, while an Integer 5 or a Float throws IllegalArgumentException. A null value
     * leaves all three fields null.
     */
    public UserAttributeParcel(long j, Object obj, String str, String str2) {
        v_2.d(str);
        this.type = 2;
        this.name = str;
        this.timestamp = j;
        this.origin = str2;
        if (obj == null) {
            this.longValue = null;
            this.doubleValue = null;
            this.stringValue = null;
            return;
        }
        if (obj instanceof Long) {
            this.longValue = (Long) obj;
            this.doubleValue = null;
            this.stringValue = null;
        } else if (obj instanceof String) {
            this.longValue = null;
            this.doubleValue = null;
            this.stringValue = (String) obj;
        } else {
            if (!(obj instanceof Double)) {
                throw new IllegalArgumentException("User attribute given of un-supported type");
            }
            this.longValue = null;
            this.doubleValue = (Double) obj;
            this.stringValue = null;
        }
    }

    /**
     * The long value is checked first, then the double, then the string. The result is null only
     * when all three are null.
     */
    public final Object getValue() {
        Long l = this.longValue;
        if (l != null) {
            return l;
        }
        Double d = this.doubleValue;
        if (d != null) {
            return d;
        }
        String str = this.stringValue;
        if (str != null) {
            return str;
        }
        return null;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        ParcelCreator.write(this, parcel);
    }
}
