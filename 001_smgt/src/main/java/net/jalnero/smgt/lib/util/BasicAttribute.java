package net.jalnero.smgt.lib.util;

/** 
 * An attribute that derives equality checking from an underlying Object's
 * equality.  It also supports a string representation.  If the object
 * can hold a number, it also makes that number accessible.  All numbers
 * are wrapped before being offered as an answer to avoid direct
 * inter-varient reference comparison
 */
public final class BasicAttribute implements Attribute {

    /** the actual value wrapped by this Attribute */
    private Object value;

    /**
     * This overloads Object.equals rather than overriding it, so hash-based collections never call
     * it. new BasicAttribute(5) and new BasicAttribute(5L) are unequal, because Integer.equals
     * rejects a Long.
     */
    public final boolean equals(Attribute other) {
        if (other instanceof BasicAttribute) {
            return value.equals(((BasicAttribute) other).value);
        }
        return stringForm().equals(other.stringForm());
    }

    public final String stringForm() {
        return value.toString();
    }

    public final boolean isNumber() {
        return value instanceof Number;
    }

    /**
     * Check isNumber first. For a String value this cast throws ClassCastException.
     */
    public final Number getNumericalValue() {
        return (Number) value;
    }

    public final String toString() {
        return stringForm();
    }

    public BasicAttribute(String value) {
        this.value = value;
    }

    public BasicAttribute(int value) {
        this.value = new Integer(value);
    }

    public BasicAttribute(long value) {
        this.value = new Long(value);
    }
}
