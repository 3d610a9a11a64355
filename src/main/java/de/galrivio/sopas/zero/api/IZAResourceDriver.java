package de.galrivio.sopas.zero.api;

import java.net.URL;

import org.w3c.dom.Document;

/**
 * This class is used to access static resources from the package. A resource
 * driver can be obtained from the IZASddAccess Object.
 * 
 */
public interface IZAResourceDriver {

    /**
     * Returns the given text for the given key from the text resource class.
     * 
     * @param key
     *            the key which identifies the resource in the file.
     * @return the value of the key as a String.
     */
    String getString(String key);

    /**
     * Returns a formated message for a key and value.
     * 
     * @param key
     *            the key which identifies the message.
     * @param arg
     *            the value used in the message.
     * @return the formated String.
     */
    String getMessage(String key, Object arg);

    /**
     * Returns a formated message for a key and values.
     * 
     * @param key
     *            the key which identifies the message file.
     * @param args
     *            the values used in the message.
     * @return the formated String.
     */
    String getMessage(String key, Object... args);

    /**
     * Returns the char value for the given key of the text resource class.
     * 
     * @param key
     *            the key which identifies the resource in the file.
     * @return the char value for the given key
     */
    char getChar(String key);

    /**
     * Returns the xml document for the given key of the xml ressource.
     * 
     * @param key
     *            the key which identifies the resource in the file.
     * @return the document.
     */
    Document getDocument(String key);

    /**
     * Returns the bean instance of a given bean including all arguments.
     * 
     * @param key
     *            the key which identifies the bean in the package.
     * @return the prepared bean
     */
    IZABean getBean(String key);

    /**
     * Returns the URL of the static image identfied by the key.
     * 
     * @param key
     *            the key which identifies the image in the package.
     * @return the URL to the image.
     */
    URL getImage(String key);

    /**
     * Returns the URL of the static ressource identfied by the key.
     * 
     * @param key
     *            the key which identifies an ressource file in the package.
     * @return the URL to the file.
     */
    URL getURL(String key);

    /**
     * Returns the bean configuration (holding all bean parameters and resolved
     * bean name) for a given bean id.
     * 
     * @param key
     *            the key which identifies the bean.
     * @return the configuration for a given bean
     */
    IZABeanConfiguration getBeanConfiguration(String key);
}
