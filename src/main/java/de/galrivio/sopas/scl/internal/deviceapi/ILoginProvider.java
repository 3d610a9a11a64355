/*
 * Declares the login operations for a device: checking a password for a user level, switching
 * access mode, and running a login.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;

public interface ILoginProvider {
    boolean hasCheckPassword();
    boolean run() throws DAException;
    boolean checkPassword(DAUserLevel userLevel, String password) throws DAException;
    boolean setAccessMode(DAUserLevel userLevel, String password) throws DAException;
}
