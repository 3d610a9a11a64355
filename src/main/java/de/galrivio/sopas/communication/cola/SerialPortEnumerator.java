/*
 * Lists serial port names: on Windows from the values of the registry key
 * HARDWARE\DEVICEMAP\SERIALCOMM, otherwise from Serialio's SerialPortLocal.getPortList. The
 * registry is read by calling private helpers of java.util.prefs.WindowsPreferences through
 * reflection; the open call returns an int array holding a handle and an error code. If the key
 * cannot be opened, or any step throws (logged as a warning), the Serialio list is used instead,
 * with null entries removed.
 */
package de.galrivio.sopas.communication.cola;

import Serialio.SerialPortLocal;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Basic COM port enumeration.
 * <p>
 * On Windows the ports are read from the registry via reflection; otherwise, or if that
 * fails, <code>SerialPortLocal.getPortList()</code> is used.
 */
public class SerialPortEnumerator {
    
    // === constants =========================================================
    
    private static final int ERROR_CODE = 1;

    /**
     * Error code that the open call reports on success.
     */
    private static final int ERROR_SUCCESS = 0;

    /**
     * The predefined HKEY_LOCAL_MACHINE root handle, written as the signed int that
     * WindowsPreferences takes.
     */
    private static final int HKEY_LOCAL_MACHINE = -2147483646;

    /**
     * Windows access mask for opening the key with read access.
     */
    private static final int KEY_READ = 131097;

    /**
     * Position of the opened key's handle in the array from WindowsRegOpenKey; the result code
     * sits at position ERROR_CODE.
     */
    private static final int NATIVE_HANDLE = 0;

    private static final Logger LOG = Logger.getLogger(SerialPortEnumerator.class.getName());
    
    // === public and package protected methods ==============================
    
    /**
     * Enumerate existing COM ports.
     * 
     * @throws IOException       on error.
     */
    public static String[] getPortList() throws IOException {
        if (isEnumViaRegistry()) {
            try {
                Class<?> wpClass = Class.forName("java.util.prefs.WindowsPreferences");
                // Helpers are looked up by name and exact parameter types; if one is missing or
                // cannot be made accessible, the exception is caught below and the Serialio list
                // is used.
                Method winRegOpenKey = wpClass.getDeclaredMethod("WindowsRegOpenKey", new Class[] { Integer.TYPE, byte[].class, Integer.TYPE });
                winRegOpenKey.setAccessible(true);
                Method winRegCloseKey = wpClass.getDeclaredMethod("WindowsRegCloseKey", new Class[] { Integer.TYPE });
                winRegCloseKey.setAccessible(true);
                Method winRegQueryValueEx = wpClass.getDeclaredMethod("WindowsRegQueryValueEx", new Class[] { Integer.TYPE, byte[].class });
                winRegQueryValueEx.setAccessible(true);
                Method winRegEnumValue = wpClass.getDeclaredMethod("WindowsRegEnumValue", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE });
                winRegEnumValue.setAccessible(true);

                // The key path is passed as a zero-terminated byte string built by
                // stringToByteArray.
                int rc[] = (int[]) winRegOpenKey.invoke(null, new Object[] {
                        Integer.valueOf(HKEY_LOCAL_MACHINE),
                        stringToByteArray("HARDWARE\\DEVICEMAP\\SERIALCOMM"),
                        Integer.valueOf(KEY_READ)
                });
                // A code other than success skips enumeration without a log entry and falls
                // through to Serialio.
                if (rc[ERROR_CODE] == ERROR_SUCCESS) {
                    int key = rc[NATIVE_HANDLE];
                    try {

                    List<String> portNames = new ArrayList<String>();
                    int index = 0;
                    for (;;) {
                        // Value names are fetched by increasing index, with a maximum length of
                        // 255, until the helper returns null.
                        byte[] name = (byte[]) winRegEnumValue.invoke(null, new Object[] { 
                                Integer.valueOf(key), Integer.valueOf(index), Integer.valueOf(255) });
                        if (name == null) {
                            break;
                        }
                        // The port name is the value's data, not its name.
                        byte[] value = (byte[]) winRegQueryValueEx.invoke(null, new Object[] { Integer.valueOf(key), name });
                        portNames.add(byteArrayToString(value));

                        index++;
                    }
                    return portNames.toArray(new String[portNames.size()]);
                    } finally {
                        // The key is closed whether the loop returns or throws.
                        winRegCloseKey.invoke(null, new Object[] { Integer.valueOf(key) });
                    }
                }
            } catch (Exception e) {
                LOG.log(Level.WARNING, "Failed to enumerate COM ports via registry.", e);
            }
        }
        
        // Copied into an ArrayList because the list from Arrays.asList does not support remove.
        List<String> ports = new ArrayList<String>(Arrays.asList(SerialPortLocal.getPortList()));
        for (Iterator<String> i = ports.iterator(); i.hasNext(); /* no-op */) {
            if (i.next() == null) {
                i.remove();
            }
        }
        return ports.toArray(new String[ports.size()]);
    }
    
    // === private methods ===================================================

    private static byte[] stringToByteArray(String str) {
        // Each char is cut to its low byte and a 0 terminator is appended, so the array is one
        // element longer than the string.
        byte[] result = new byte[str.length() + 1];
        for (int i = 0; i < str.length(); i++) {
            result[i] = (byte) str.charAt(i);
        }
        result[str.length()] = 0;
        return result;
    }

    private static String byteArrayToString(byte[] buf) {
        StringBuffer result = new StringBuffer();
        // Stops one byte before the end to drop the trailing terminator; an empty array gives an
        // empty string.
        for (int i = 0; i < buf.length - 1; i++) {
            result.append((char) buf[i]);
        }
        return result.toString();
    }
    
    private static boolean isEnumViaRegistry() {
        // Any os.name that begins with "Windows" selects the registry path.
        return System.getProperty("os.name").startsWith("Windows");
    }
}
