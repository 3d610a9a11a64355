package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.utils.RemotePath;

import java.util.List;

/**
 * Context of a CoLa 2 device: the device is reached over its remote path.
 */
public interface ICola2DeviceContext extends IDeviceContext {

    public List<RemotePath> getRemotePath();
}
