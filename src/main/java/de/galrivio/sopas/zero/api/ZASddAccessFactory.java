package de.galrivio.sopas.zero.api;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.zero.apiimpl.ZASddAccess;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * This Factory is used to access one package. The factory has no state
 * because the loading of multiple packages is possible.
 * 
 */
public final class ZASddAccessFactory {

    private static ZASddAccessFactory ms_instance;

    private ZASddAccessFactory() {
        super();
    }

    /**
     * Returns an instance of Factory, this is encapsulated in a Singleton
     * 
     * @return the instance
     */
    public static ZASddAccessFactory getInstance() {
        if (ms_instance == null) {
            ms_instance = new ZASddAccessFactory();
        }
        return ms_instance;
    }

    /**
     * Creates an ZASddAccess for the given package URL.
     * 
     * @param url the package URL
     * @return an IZASddAccess object, encapsulating the access to the package
     * @throws ZAException if the package cannot be loaded
     */
    public IZASddAccess createSddAccess(URL url) throws ZAException {
        URLClassLoader loader = new URLClassLoader(new URL[] {url});
        try {
            return new ZASddAccess(loader);
        } catch (ZAException e) {
            throw closeOnFailure(loader, e);
        }
    }

    /**
     * Creates an ZASddAccess with a given ClassLoader.
     * 
     * @param loader the Loader
     * @return an IZASddAccess representing the package
     * @throws ZAException if data cannot be retrieved
     */
    public IZASddAccess createSddAccess(URLClassLoader loader) throws ZAException {
        return new ZASddAccess(loader);
    }
    
    /**
     * Creates an ZASddAccess with a given ClassLoader and an IDeviceIdent.
     * 
     * @param loader the ClassLoader used to load the package.
     * @param deviceIdent the DeviceIdent used for the package
     * @return an IZASddAccess representing the package
     * @throws ZAException if data cannot be retrieved
     */
    public IZASddAccess createSddAccess(URLClassLoader loader, IDeviceIdent deviceIdent) throws ZAException {
        return new ZASddAccess(loader, deviceIdent);
    }

    /**
     * Creates an ZASddAccess with a given Application URL and a given known IDeviceIdent on which the package should
     * be loaded.
     * 
     * @param applUrl the Application URL
     * @param deviceIdent the DeviceIdent used for the package
     * @return an IZASddAccess representing the package
     * @throws ZAException if data cannot be retrieved
     */
    public IZASddAccess createSddAccess(URL applUrl, IDeviceIdent deviceIdent) throws ZAException{
        URLClassLoader loader = new URLClassLoader(new URL[] {applUrl});
        try {
            return new ZASddAccess(loader, deviceIdent);
        } catch (ZAException e) {
            throw closeOnFailure(loader, e);
        }
    }

    /**
     * Closes a loader that the factory made for a package that could not be loaded.
     */
    private static ZAException closeOnFailure(URLClassLoader loader, ZAException e) {
        try {
            loader.close();
        } catch (IOException closeEx) {
            e.addSuppressed(closeEx);
        }
        return e;
    }
}
