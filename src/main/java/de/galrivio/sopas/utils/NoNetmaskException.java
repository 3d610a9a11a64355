/*
 * Checked IOException thrown when no netmask can be found for an address.
 */
package de.galrivio.sopas.utils;

import java.io.IOException;

@SuppressWarnings("serial")
public class NoNetmaskException extends IOException {

    public NoNetmaskException(String message) {
        super(message);
    }

}
