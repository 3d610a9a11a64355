/*
 * Maps SOPAS XML access-level strings to enum constants and back, matching text without regard to
 * case; marshal keeps null as null, while unmarshal reads a missing level as RUN.
 */
package de.galrivio.sopas.udd.jaxb.cid.adapter;

/**
 * Enum which maps the access level values in SOPAS xml documents.
 * 
 */
public enum StStandardAccessRight {

    RUN("Run"),
    OPERATOR("Operator"),
    MAINTENANCE("Maintenance"),
    AUTHORIZED_CLIENT("AuthorizedClient"),
    SERVICE("Service"),
    SICK_SERVICE("SickService"),
    PRODUCTION("Production"),
    DEVELOPER("Developer");

    private final String value;

    StStandardAccessRight(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static StStandardAccessRight fromValue(String value) {
        for (StStandardAccessRight enumValue : StStandardAccessRight.values()) {
            if (enumValue.value.equalsIgnoreCase(value)) {
                return enumValue;
            }
        }
        // Reached for null and for any string that matches none of the eight values ignoring case;
        // the unmatched input becomes the exception message.
        throw new IllegalArgumentException(value);
    }

    public static String marshal(StStandardAccessRight value) {
        return value == null ?
                null
                : value.value();
    }

    public static StStandardAccessRight unmarshal(String value) {
        return value == null ? RUN : fromValue(value);
    }

}
