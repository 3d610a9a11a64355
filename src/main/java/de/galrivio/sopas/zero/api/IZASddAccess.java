package de.galrivio.sopas.zero.api;

import de.galrivio.sopas.scl.IDeviceIdent;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * This Interface can be used to access the single package. It must be obtained
 * from the Factory.
 * 
 */
public interface IZASddAccess {

    /**
     * Returns the used ClassLoader.
     * 
     * @return returns the ClassLoader
     */
    ClassLoader getClassLoader();

    /**
     * Returns the package information read from the package properties.
     * 
     * @return returns a Map with all properties in.
     * @throws ZAException
     */
    Map<String, String> getProperties() throws ZAException;

    /**
     * Returns the version of the package.
     * 
     * @return returns the package version
     */
    String getPackageVersion();

    /**
     * Returns the IZAResourceDriver of the single package.
     * 
     * @return returns the IZAResourceDriver of the single package
     * @throws ZAException
     */
    IZAResourceDriver getResources() throws ZAException;

    /**
     * Returns the Variant of the single package.
     * 
     * @return returns the Variant of the single package.
     * @throws ZAException
     * @see IDeviceIdent
     */
    IDeviceIdent getVariant() throws ZAException;

    /**
     * Returns the DeviceIdents of the single package.
     * 
     * @return returns the DeviceIdents of the single package.
     * @throws ZAException
     * @see IDeviceIdent
     */
    List<IDeviceIdent> getDeviceIdents() throws ZAException;

    /**
     * Returns a stream for a given file of the package.
     * 
     * @param fileName the name of the file to be opened
     * @return the input stream on the file
     * @throws ZAException if the file is not available in the package
     */
    InputStream openFile(String fileName) throws ZAException;

    /**
     * Returns the URL for the given location.
     * 
     * @return returns the URL
     * @throws ZAException
     */
    URL getURL(String urlString) throws ZAException;

    /**
     * Returns an unencrypted UDD InputStream from the currently loaded package.
     * 
     * @return returns an unencrypted UDD input stream from the currently loaded
     *         package
     * @throws ZAException
     */
    InputStream openUdd() throws ZAException;
    
    /**
     * Returns the encrypted UDD InputStream from the currently loaded package.
     * 
     * @return returns an encrypted UDD input stream
     * @throws ZAException
     */
    InputStream openEncryptedUdd() throws ZAException;
}
