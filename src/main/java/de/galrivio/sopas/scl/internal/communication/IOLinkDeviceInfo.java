/*
 * Extends the general device info with a box version and reports that it is not a CoLa 2 info, so
 * toCola2DeviceInfo yields null. Instances are made only through the nested Builder. The Builder
 * wraps a new object, sets the box version after the parent's checkState guard, and narrows
 * build() to return this type.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.IIOLinkDeviceInfo;

class IOLinkDeviceInfo extends DeviceInfo implements IIOLinkDeviceInfo
{
    public String m_boxVersion;

    private IOLinkDeviceInfo()
    {
    }

    @Override
    public String getBoxVersion()
    {
        return m_boxVersion;
    }

    @Override
    public String toString()
    {
        return super.toString() + ", BoxVersion=" + getBoxVersion();
    }

    @Override
    public boolean isCola2DeviceInfo()
    {
        return false;
    }

    @Override
    public ICola2DeviceInfo toCola2DeviceInfo()
    {
        return null;
    }

    static final class Builder extends DeviceInfo.Builder
    {
        Builder()
        {
            super(new IOLinkDeviceInfo());
        }

        Builder boxVersion(String boxVersion)
        {
            checkState();
            ((IOLinkDeviceInfo) m_ret).m_boxVersion = boxVersion;
            return this;
        }

        @Override
        IOLinkDeviceInfo build()
        {
            return (IOLinkDeviceInfo) super.build();
        }
    }
}
