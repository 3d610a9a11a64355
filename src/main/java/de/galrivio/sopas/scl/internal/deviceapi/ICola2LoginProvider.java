/*
 * Login provider for challenge-based logins: a challenge is fetched for a user level, and an
 * answer is then passed in to set that level or to change the password.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;

public interface ICola2LoginProvider extends ILoginProvider {
    
    public short[] getChallenge(DAUserLevel level) throws DAException;
    
    public boolean setUserLevel(DAUserLevel level, short[] answer) throws DAException;
    
    public boolean changePassword(DAUserLevel level, short[] answer) throws DAException; 

}
