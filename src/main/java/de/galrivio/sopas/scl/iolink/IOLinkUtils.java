package de.galrivio.sopas.scl.iolink;

import Serialio.SerialConfig;

import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.iolink.communication.TmgBoxConnection;
import de.galrivio.iolink.tmg.IoLinkMaster2;
import de.galrivio.iolink.tmg.common.DllInfo;
import de.galrivio.iolink.tmg.v2.MasterInfo;
import de.galrivio.iolink.tmg.v2.TmgException;
import de.galrivio.sopas.communication.cola.SerialPortProxy;

import java.io.IOException;
import java.util.List;

/**
 * This class offers a bunch of useful static methods, which might be processed before a IOLinkSCL can be initialized.
 * 
 * Usually, it will help to detect the versions of IO-Link master. Furthermore, transparent mode can be controlled, offering
 * long term transparent data communication with other devices.
 */
public class IOLinkUtils{

    /**
     * Number of attempts to find the master box again after disabling transparent mode
     */
    private static final int GET_DEVICE_RETRIES = 100;

    /**
     * Get currently used DLLInfo. This might be interesting in case of creating applications, which need to know, which DLL versions
     * are requested in order to run the SCL itself.<br/>
     * 
     * @return The information object about central DLL.
     */
    public static DllInfo getDLLInfo() {
        return IoLinkMaster2.getDllInfo();
    }

    /**
     * Get the version information about the SICK IO-Link master from a corresponding object.
     * 
     * @see #getBoxVersion(String)
     * 
     * @param p_handle The TMG handle
     * @return The Box version object
     * @throws TmgException
     * 
     * @category TMG
     */
    public static MasterInfo getBoxVersion(int p_handle) throws TmgException {
        return IoLinkMaster2.getMasterInfo(p_handle);
    }

    /**
     * Get the version information about the SICK IO-Link master. The box will be addressed over its connection string, which might
     * look like "COM1" for PCs or "/dev/ttyUSB0" for Unix systems.<br/>
     * <br/>
     * The version object will be a MasterInfo object. The MasterInfy holds at least the major and minor version of the box HW as well
     * as the serial number of it. Sometimes, the information about supported IO-Link power supply capabilities will be available.
     * Furthermore, it will hold information about the attached IO-Link devices at each port.
     * 
     * 
     * @param p_connectionString The connection ID of the SICK IO-Link master box, could look like "COM1"
     * @return The MasterInfo object holding information about the central box
     * @throws TmgException
     * 
     * @category TMG
     */
    public static MasterInfo getBoxVersion(String p_connectionString) throws TmgException {
        // Opens a box handle only for this one query.
        int handle = IoLinkMaster2.create(p_connectionString);

        MasterInfo info = getBoxVersion(handle);
        // Runs only if the query returns. A TmgException from it propagates before destroy is
        // reached.
        IoLinkMaster2.destroy(handle);
        return info;
    }

    /**
     * Enable the transparent mode at a SICK IO-Link master box. The box will be addressed over its connection string, which might
     * look like "COM1" for PCs or "/dev/ttyUSB0" for Unix systems.<br/>
     * <br/>
     * The transparent mode will be steered by the parameters object p_params. The parameters object holds a set of parameters
     * giving the needed information for activating the transparent mode.<br/>
     * By enabling the transparent mode at the box, an off-the-shelf application SW could be used for driving the SICK IO-Link
     * master device like any other IO-Link master products.<br/>
     * During SICK IO-Link master working in transparent mode, it will behave like a pure bridge, okay that it still may be opened
     * by a SICK IO-Link application. <br/>
     * Later on, the transparent mode may be aborted by another SICK IO-Link application. In parallel, the application, which has
     * started the transparent mode, still has to be shutdown respectively. This behavior is activated by the parameter object,
     * too.<br/>
     * <br/>
     * Each port can only be running in transparent mode. Because of this, every port will have his unique handle. Please consider
     * this, too.
     * 
     * @param p_connetionString The connection ID of the SICK IO-Link master box, could look like "COM1"
     * @param p_params A prepared transparent mode parameter set
     * @return The handle for the transparent mode port used for communication later on
     * @throws TmgException
     * 
     * @category TMG
     */
    public static long enableTransparentMode(String p_connetionString, TransparentModeParameters p_params) throws TmgException {
        // The box handle created here is neither returned nor destroyed. The caller gets only the
        // port handle from the mode switch.
        int handle = IoLinkMaster2.create(p_connetionString);
        return enableTransparentMode(handle, p_params);
    }

    /**
     * Enable the transparent mode at a SICK IO-Link master box. The box will be addressed over its TMG handle.
     * 
     * The transparent mode will be steered by the parameters object p_params. The parameters object holds a set of parameters
     * giving the needed information for activating the transparent mode.<br/>
     * By enabling the transparent mode at the box, an off-the-shelf application SW could be used for driving the SICK IO-Link
     * master device like any other IO-Link master products.<br/>
     * During SICK IO-Link master working in transparent mode, it will behave like a pure bridge, okay that it still may be opened
     * by a SICK IO-Link application. <br/>
     * Later on, the transparent mode may be aborted by another SICK IO-Link application. In parallel, the application, which has
     * started the transparent mode, still has to be shutdown respectively. This behavior is activated by the parameter object,
     * too.<br/>
     * <br/>
     * Each port can only be running in transparent mode. Because of this, every port will have his unique handle. Please consider
     * this, too.
     * 
     * 
     * @param p_handle The handle of the box
     * @param p_params A prepared transparent mode parameter set
     * @return The handle for the transparent mode port used for communication later on
     * @throws TmgException
     * 
     * @category TMG
     */
    public static long enableTransparentMode(int p_handle, TransparentModeParameters p_params) throws TmgException {
        // Parameters follow the order of the native call. The baud rate enum is unwrapped to bits
        // per second, 38400 by default.
        return IoLinkMaster2.enableTransparentMode(p_handle, p_params.getPowerDownTime(), p_params.getPowerUpRecoveryTime(),
                p_params.isInitiateWakeup(), p_params.getWakeupReactionTime(), p_params.getTransmissionFlags(), p_params
                        .getBaudrate().getBaudrate(), p_params.getStartPatternLenth(), p_params.getStartPatternWaitTime(),
                p_params.getReturnPatternRecognitionActivationTime(), p_params.getReturnPatternLength(), p_params
                        .getPowerDownAfterReturnTime(), p_params.getStartingPattern(), p_params.getReturnPattern());
    }

    /**
     * Disable the transparent mode on a corresponding port of a SICK IO-Link master box by using an additional COMPort.<br/>
     * <br/>
     * To have this ascending function working correctly, additional needed parameter are stored in the given transparent parameter
     * set p_params. Furthermore, the connection string of the COM port has to be provided, too, the one on which the master
     * box is located.<br/>
     * <br/>
     * The method works by transmitting the return pattern, which is stored in the given transparent mode parameter set.
     * Consequently, there is not need to use a SICK IO-Link communication unit for handling a disabling the transparent mode.
     * 
     * @param p_connectionString The connection ID of the SICK IO-Link master box, could look like "COM2"
     * @param p_params A valid transparent mode parameter set
     * @return true, if the transparent mode has been disabled successfully
     * @throws IOException
     * 
     * @category TMG
     */
    public static boolean disableTransparentMode(String p_connectionString, TransparentModeParameters p_params)
            throws IOException {
        // Works over the plain serial port instead of a TMG handle. It writes the return pattern
        // that the port in transparent mode listens for.
        SerialPortProxy proxy = new SerialPortProxy();
        SerialConfig config = new SerialConfig(p_connectionString);
        // Only the baud rate comes from p_params. The framing set below is fixed and does not
        // follow the transmission flags.
        config.setBitRate(p_params.getBaudrate().getBaudrate());
        // even parity, 8 data bits, 1 stop bit
        config.setParity(2);
        config.setDataBits(3);
        config.setStopBits(0);
        config.setTxLen(64);
        proxy.setConfig(config);

        try {
            // An IOException from open or putData propagates to the caller, and close is then
            // skipped.
            proxy.open();
            proxy.putData(p_params.getReturnPattern());
            proxy.close();

            // At most 100 tries with a 50 ms pause after each empty result. That is about 5 s of
            // sleeping before giving up with false.
            for (int i = 0; i < GET_DEVICE_RETRIES; ++i) {
                List<ConnectionId> list = TmgBoxConnection.findConnectionIds();
                // Any non-empty list returns true, even if no found ID matches p_connectionString.
                // The match only decides whether to wait first.
                if (list.size() >= 1) {
                    for (ConnectionId id : list) {
                        // The match ignores case, so "COM1" and "com1" name the same port.
                        if (id.getConnectionString().toLowerCase().equals(p_connectionString.toLowerCase())) {
                            // Waits three times the power-down-after-return time before reporting
                            // success, e.g. 3000 ms with the default of 1000.
                            Thread.sleep(p_params.getPowerDownAfterReturnTime() * 3);
                            break;
                        }
                    }
                    return true;
                } else {
                    // Pauses only when no box at all was found.
                    Thread.sleep(50);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller. The method then returns false.
            Thread.currentThread().interrupt();
        }
        return false;
    }

}
