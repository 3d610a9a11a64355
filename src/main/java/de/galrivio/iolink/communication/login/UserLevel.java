/*
 * Maps eight named user levels to bytes 0 through 7 by ordinal; fromByte scans the constants, so 4
 * gives SERVICE and any other byte throws IllegalArgumentException.
 */
package de.galrivio.iolink.communication.login;

enum UserLevel {
    RUN, OPERATOR, MAINTENANCE, AUTHORIZEDCLIENT, SERVICE, SICKSERVICE, PRODUCTION, DEVELOPER;

    public byte toByte() {
        return (byte) ordinal();
    }

    public static UserLevel fromByte(byte value) {
        for (UserLevel accessMode : values()) {
            if (accessMode.toByte() == value) {
                return accessMode;
            }
        }
        throw new IllegalArgumentException(value + " is not a valid user level");
    }
}
