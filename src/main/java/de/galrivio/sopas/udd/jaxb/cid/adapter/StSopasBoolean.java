/*
 * Maps the capitalised boolean strings of SOPAS XML to enum constants and back; marshal keeps null
 * as null, while unmarshal reads a missing value as FALSE.
 */
package de.galrivio.sopas.udd.jaxb.cid.adapter;

/**
 * Enum which maps the boolean values in SOPAS xml documents. TRUE -> True FALSE -> False
 * 
 */
public enum StSopasBoolean {

    TRUE("True"), FALSE("False");

    private final String value;

    StSopasBoolean(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static StSopasBoolean fromValue(String value) {
        for (StSopasBoolean enumValue : StSopasBoolean.values()) {
            // Case is ignored, so "true" gives TRUE; a null argument matches no constant and
            // reaches the exception.
            if (enumValue.value.equalsIgnoreCase(value)) {
                return enumValue;
            }
        }
        throw new IllegalArgumentException(value);
    }

    public static String marshal(StSopasBoolean value) {
        return value == null ?
                null
                : value.value();
    }

    public static StSopasBoolean unmarshal(String value) {
        return value == null ? FALSE : fromValue(value);
    }
}
