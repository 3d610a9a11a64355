/*
 * Adds a file-configuration step to the standard login checks. When the NAPI server reports that
 * it is configured by file, the password and its Util.calcMD5 value first go to
 * tryConfigureCredentials. The standard check runs only if that succeeds; otherwise false is
 * returned. When the server is not configured by file, the standard check runs directly.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;

public class IOLinkLoginProvider extends StandardLoginProvider
{
    private IOLinkNapiServer m_napiServer;

    /**
     * Constructor.
     *
     * @param device The device to provide with this object.
     */
    public IOLinkLoginProvider(AbstractDeviceImpl device, IOLinkNapiServer napiServer)
    {
        super(device);

        this.m_napiServer = napiServer;
    }

    @Override
    public boolean setAccessMode(DAUserLevel userLevel, String password)
                    throws DAException
    {
        // OPERATOR is granted at once, before the server is asked, whether or not it is configured
        // by file.
        if (userLevel == DAUserLevel.OPERATOR)
        {
            return true;
        }
        if (this.m_napiServer.isConfiguredByFile())
        {
            long passwordMd5 = Util.calcMD5(password);
            if (this.m_napiServer.tryConfigureCredentials(userLevel, password, passwordMd5))
            {
                return super.setAccessMode(userLevel, password);
            }
            return false;
        }
        else
        {
            return super.setAccessMode(userLevel, password);
        }
    }

    @Override
    public boolean checkPassword(DAUserLevel userLevel, String password)
                    throws DAException
    {
        if (this.m_napiServer.isConfiguredByFile())
        {
            // Unlike setAccessMode, here OPERATOR skips the check only in the file-configured
            // case; otherwise it goes through the standard check.
            if (userLevel == DAUserLevel.OPERATOR)
            {
                return true;
            }
            long passwordMd5 = Util.calcMD5(password);
            if (this.m_napiServer.tryConfigureCredentials(userLevel, password, passwordMd5))
            {
                return super.checkPassword(userLevel, password);
            }
            return false;
        }
        else
        {
            return super.checkPassword(userLevel, password);
        }

    }

}
