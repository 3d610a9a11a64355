package javax.comm;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * SerialPortImpl - javax.comm.SerialPort implementation class for Serialio.
 *
 */
public class SerialPortImpl extends SerialPort {

    /* For conversion between javax.comm constants and Serialio constants. */
    private final static int[] bitRate = {
	110, 150, 300, 600, 1200, 2400, 4800, 9600, 19200, 38400,
	57600, 115200, 230400, 460800, 921600
    };
    private final static int[] jspDataBits = {
	0, 1, 2, 3
    };
    private final static int[] jxDataBits = {
	5, 6, 7, 8
    };
    private final static int[] jspStopBits = {
	0, 1
    };
    private final static int[] jxStopBits = {
	1, 2
    };
    private final static int[] jspParity = {
	0, 1, 2, 3, 4
    };
    private final static int[] jxParity = {
	0, 1, 2, 3, 4
    };
    private final static int[] jspFlow = {
	0, 1, 2, 3
    };

    /* *************************** DECLARATIONS *************************** **
     ** *********************************************************************** */

    private SerInputStream 	inpStream;
    private SerialPortEventTask seTask;
    private boolean	softDTR, softRTS;
    private SerialPortLocal jsp;
    private SerialConfig cfg;
    protected StatusAcceptor sa;
    private boolean	portOpen;
    private String	osName;
    private String 	rightWayMsg;

    /* *************************** CONSTRUCTORS **************************** **
     ** *********************************************************************** */
    /**
     * Constructor for the class.
     */
    public SerialPortImpl(String portName)
	throws IOException {
	super();

	cfg = null;
	jsp = null;
	inpStream = null;
	portOpen = false;
	// Read once, and used by close and reOpen to choose the EPOC timeout handling.
	osName = new String(System.getProperty("os.name"));
	rightWayMsg = new String("The correct thing to do is to throw "
	      + "an UnsupportedCommOperationException "
    	      + "however Sun's API does not define "
	      + "this. For source code compatability with Sun's API "
    	      + "we can not do it the correct way. "
    	      + "You should contact Sun and encourage them to fix "
    	      + "their API. (We suggested they do this in early 1998)");

	/* Create and open the port        **/
	jsp = new SerialPortLocal();
	// The config object is kept, because the buffer-size setters change it and then rely on reOpen
	// to apply it.
	cfg = jsp.getConfig();
	jsp.setPortName(portName);
	jsp.open();
	// One input stream is shared by all callers, and the threshold, timeout and framing settings
	// live on it.
	inpStream = new SerInputStream(jsp);
	portOpen = true;
	name = portName;

	if(seTask == null) {
	    // Started only after the port is open, because the task polls jsp.
	    seTask = new SerialPortEventTask(this, jsp);
	    seTask.start();
	}
    }


    /* ****************** PUBLIC METHODS (from SerialPort) ***************** **
     ** *********************************************************************** */

    /* Get the current baud rate of the serial port. 
     * @return the current bit rate
     */
    public int getBaudRate() {
	int br = jsp.getBitRate();
	if(br <= bitRate.length) {
	    br = bitRate[br];
	}
	return br;
    }

    /* Get the number of data bits of the serial port.
     * @return the current number of data bits
     * @see javax.comm.SerialPort
     */
    public int getDataBits() {
	int db = jsp.getDataBits();
	// Returns -1 when the driver reports a code that is not in jspDataBits.
	int rc = -1;
	for(int i=0; i<jspDataBits.length; i++) {
	    if(db == jspDataBits[i]) {
		rc = jxDataBits[i];
	    }
	}
	return rc;
    }

    /* Get the number of stop bits of the serial port.
     * @return the current number of stop bits
     * @see javax.comm.SerialPort
     */
    public int getStopBits() {
	int sb = jsp.getStopBits();
	// Returns -1 when the driver code is not 0 or 1.
	int rc = -1;
	for(int i=0; i<jspStopBits.length; i++) {
	    if(sb == jspStopBits[i]) {
		rc = jxStopBits[i];
	    }
	}
	return rc;
    }

    /* Get the parity type of the serial port.
     * @return the current parity type
     * @see javax.comm.SerialPort
     */
    public int getParity() {
	int par = jsp.getParity();
	// Returns -1 when the driver code is outside 0..4.
	int rc = -1;
	for(int i=0; i<jspParity.length; i++) {
	    if(par == jspParity[i]) {
		rc = jxParity[i];
	    }
	}
	return rc;
    }

    /* Get the current flow control mode of the serial port.
     * @return the flow control mode
     * @see javax.comm.SerialPort
     */
    public int getFlowControlMode() {
	int rc = jspFlow[0];
	int flow = jsp.getHandshake();
	// Handshake bits map as 0x40 XON/XOFF in, 0x80 XON/XOFF out, 0x10 RTS/CTS in, 0x20 RTS/CTS
	// out. For example, 0x30 reads as RTSCTS_IN | RTSCTS_OUT.
	if((flow & 0x40) == 0x40) {
	    rc = SerialPort.FLOWCONTROL_XONXOFF_IN;
	}
	if((flow & 0x80) == 0x80) {
	    rc |= SerialPort.FLOWCONTROL_XONXOFF_OUT;
	}
	if((flow & 0x10) == 0x10) {
	    rc |= SerialPort.FLOWCONTROL_RTSCTS_IN;
	}
	if((flow & 0x20) == 0x20) {
	    rc |= SerialPort.FLOWCONTROL_RTSCTS_OUT;
	}
	return rc;
    }

    /* Set the current flow control mode of the serial port.
     * @see javax.comm.SerialPort
     */
    public void setFlowControlMode(int flow)
	throws UnsupportedCommOperationException {
	// Uses the same bit layout as getFlowControlMode. The bits are distinct, so += works like OR:
	// XONXOFF_IN | XONXOFF_OUT gives 0xC0.
	int flw = jspFlow[0];
	if((flow & SerialPort.FLOWCONTROL_XONXOFF_IN)
	   == SerialPort.FLOWCONTROL_XONXOFF_IN) {
	    flw += 0x40;
	}
	if((flow & SerialPort.FLOWCONTROL_XONXOFF_OUT)
	   == SerialPort.FLOWCONTROL_XONXOFF_OUT) {
	    flw += 0x80;
	}
	if((flow & SerialPort.FLOWCONTROL_RTSCTS_IN)
	   == SerialPort.FLOWCONTROL_RTSCTS_IN) {
	    flw += 0x10;
	}
	if((flow & SerialPort.FLOWCONTROL_RTSCTS_OUT)
	   == SerialPort.FLOWCONTROL_RTSCTS_OUT) {
	    flw += 0x20;
	}
	jsp.setHandshake(flw);
	// The new handshake takes effect only through reOpen.
	reOpen();
    }

    /* Start sending a continous break to the serial port for the specified 
     * number of milliseconds. Break character is considered same as other
     * data and will be subject to parity and framing errors.
     * @param milliseconds length of the break in milliseconds
     */
    public void sendBreak(int milliseconds) {
	try {
	    jsp.sendBreak(milliseconds);
	} catch (IOException e) {
	    throw new RuntimeException("sendBreak failed");
	}
	return;
    }

    /* Set the type of serial connection. Can be any values as listed in 
     * javax.comm.SerialPort. 
     * @see javax.comm.SerialPort;
     */
    public void setSerialPortParams(int bps, int dBits, int sBits, int parity)
	throws UnsupportedCommOperationException {
	// The rate must be one of the bitRate entries, or 50 or 75, and is passed to the driver as the
	// rate itself, not as an index.
	int supported = 0;
	for(int ix=0; ix<bitRate.length; ix++) {
	    if(bps == bitRate[ix]) {
		supported = 1;
	    }
	}
	if(supported == 1) {
	    jsp.setBitRate(bps);
	}
	if(supported == 0) {
	    if(bps == 50 || bps == 75) {
		jsp.setBitRate(bps);
	    } else {
		throw new UnsupportedCommOperationException(
					"Unsupported bitrate");
	    }
	}

	// Each parameter is written to jsp as soon as it validates. If a later parameter is rejected,
	// the earlier ones stay set in jsp and reOpen is not reached.
	supported = 0;
	for(int ix=0; ix<jxDataBits.length; ix++) {
	    if(dBits == jxDataBits[ix]) {
		// The position in jxDataBits picks the driver code: 5..8 data bits become 0..3, so 8 bits
		// is sent as 3.
		jsp.setDataBits(jspDataBits[ix]);
		supported = 1;
	    }
	}
	if(supported == 0) {
	    throw new UnsupportedCommOperationException("Unsupported dataBits");
	}

	supported = 0;
	for(int ix=0; ix<jxStopBits.length; ix++) {
	    if(sBits == jxStopBits[ix]) {
		// 1 stop bit becomes driver code 0, 2 stop bits become 1.
		jsp.setStopBits(jspStopBits[ix]);
		supported = 1;
	    }
	}
	if(supported == 0) {
	    throw new UnsupportedCommOperationException("Unsupported stopBits");
	}

	supported = 0;
	for(int ix=0; ix<jxParity.length; ix++) {
	    if(parity == jxParity[ix]) {
		// Parity values map one to one; any value outside 0..4 is rejected.
		jsp.setParity(jspParity[ix]);
		supported = 1;
	    }
	}
	if(supported == 0) {
	    throw new UnsupportedCommOperationException("Unsupported parity");
	}
    	reOpen();
    }

    /* Set the state of the DTR line of the serial port. 
     * (True, active high) 
     */
    public void setDTR(boolean state) {
	// The request is recorded before the support check, so isDTR reports it even when the platform
	// cannot set the line. Unsupported platforms get a printed warning, not an exception.
	softDTR = state;
	if(jsp.isSupported("setDTR") == false) {
	    String eMsg = new String("Warning: setting DTR is not supported "
				     + "on this platform. " + rightWayMsg);
	    System.out.println(eMsg);
	} else {
	    try {
		jsp.setDTR(state);
	    } catch (IOException e) {
		throw new RuntimeException("setDTR failed");
	    }
	}
	return;
    }

    /* Return the last requested state of the DTR line 
     * (true, active high) 
     */
    public boolean isDTR() {
	// Reports the last requested state, not the state of the line.
	return softDTR;
    }
    /* Set the state of RTS of the serial port. (True, active high).
     * @param state true for high, false for low
     */
    public void setRTS(boolean state) {
	// Recorded first for the same reason as in setDTR, and reOpen relies on this value.
	softRTS = state;
	if(jsp.isSupported("setRTS") == false) {
	    String eMsg = new String("Warning: setting RTS is not supported "
				     + "on this platform. " + rightWayMsg);
	    System.out.println(eMsg);
	} else {
	    try {
	    	jsp.setRTS(state);
	    } catch (IOException e) {
		throw new RuntimeException("setRTS failed");
	    }
	}
	return;
    }

    /* isRTS returns the last requested state of the 
     * RTS line (true, active high) 
     * @return last requested state of the RTS line
     */
    public boolean isRTS() {
	return softRTS;
    }

    /* Test whether the CTS flow control signal is asserted by the serial port.
     * returns current state of the CTS line (true, active high)
     */
    public boolean isCTS() {
	// These signal getters declare no checked exception, so driver I/O errors are rethrown
	// unchecked.
	try {
	    return jsp.sigCTS();
	} catch (IOException e) {
	    throw new RuntimeException("isCTS failed");
	}
    }

    /* Test whether the DSR flow control signal is asserted by the serial port.
     * returns state of the DSR line (true, active high)
     */
    public boolean isDSR() {
	try {
	    return jsp.sigDSR();   
	} catch (IOException e) {
	    throw new RuntimeException("isDSR failed");
	}
    }


    /* Test whether the RI flow control signal is asserted by the serial port.
     * returns current state of the RI line (true, active high)
     */
    public boolean isRI() {
	try {
	return jsp.sigRing();
	} catch (IOException e) {
	    throw new RuntimeException("isRI failed");
	}
    }

    /* Test whether the CD flow control signal is asserted by the serial port.
     * returns current state of the CD line (true, active high)
     */
    public boolean isCD() {
	try {
	    return jsp.sigCD();
	} catch (IOException e) {
	    throw new RuntimeException("isCD failed");
	}
    }

    /* Add a SerialPortEventListener object to this SerialPort. When a 
     * SerialEvent occurs, the serialEvent method of the listener is called.
     * @param listener the SerialPortEventListner to add
     * @exception when only one listener is allowed and one is already in place
     */
    public void addEventListener(SerialPortEventListener lis) 
	throws TooManyListenersException {
	seTask.addEventListener(lis);
	return;
    }
    
    /* Remove the SerialPortEventListener from this SerialPort object.
     */
    public void removeEventListener() {
	seTask.removeEventListener();
	return;
    }
    
    /* Enable or disable the state-driven generation of SerialPortEvents.
     * @param enable true will enable the SerialPortEvent.DATA_AVAILABLE to be
     *               sent to the listener when there is data to be read. 
     *               false will remove notification of this event.
     */
    public void notifyOnDataAvailable(boolean enable) {
	seTask.setWatchEvent(SerialPortEvent.DATA_AVAILABLE, enable);
	return;
    }

    /* Enable or disable the state-driven generation of SerialPortEvents.
     * @param enable true will enable the SerialPortEvent.OUTPUT_BUFFER_EMPTY to
     *               be sent to the listener when the output buffer is empty. 
     *               false will remove notification of this event.
     */
    public void notifyOnOutputEmpty(boolean enable) {
	seTask.setWatchEvent(SerialPortEvent.OUTPUT_BUFFER_EMPTY, enable);
	return;
    }

    /* Enable or disable the state-driven generation of SerialPortEvents.
     * @param enable true will enable the SerialPortEvent.CTS to be sent 
     *               to the listener when the Clear To Send signal is detected
     *               by the port. 
     *               false will remove notification of this event.
     */
    public void notifyOnCTS(boolean enable) {
	seTask.setWatchEvent(SerialPortEvent.CTS, enable);
	return;
    }

    /* Enable or disable the state-driven generation of SerialPortEvents.
     * @param enable true will enable the SerialPortEvent.DSR to be sent 
     *               to the listener when the Data Set Ready signal is detected
     *               by the port. 
     *               false will remove notification of this event.
     */
    public void notifyOnDSR(boolean enable) {
	seTask.setWatchEvent(SerialPortEvent.DSR, enable);
	return;
    }
    
    /* Enable or disable the state-driven generation of SerialPortEvents.
     * @param enable true will enable the SerialPortEvent.RI to be sent 
     *               to the listener when the ring indicator signal is detected
     *               by the port. 
     *               false will remove notification of this event.
     */
    public void notifyOnRingIndicator(boolean enable) {
	seTask.setWatchEvent(SerialPortEvent.RI, enable);
	return;
    }
    
    /* Enable or disable the state-driven generation of SerialPortEvents.
     * @param enable true will enable the SerialPortEvent.CD to be sent 
     *               to the listener when the carrier detect signal is detected
     *               by the port. 
     *               false will remove notification of this event.
     */
    public void notifyOnCarrierDetect(boolean enable) {
	seTask.setWatchEvent(SerialPortEvent.CD, enable);
	return;
    }
    
    /* Enable or disable the state-driven generation of a SerialPortEvent.
     * @param enable true will enable the SerialPortEvent.OE to be sent 
     *               to the listener on any overrun condition. 
     *               false will remove notification of this event.
     */
    public void notifyOnOverrunError(boolean enable) {
	seTask.setWatchEvent(SerialPortEvent.OE, enable);
	return;
    }
    
    /* Enable or disable the state-driven generation of SerialPortEvents.
     * @param enable true will enable the SerialPortEvent.PE to be sent 
     *               to the listener on any parity condition. 
     *               false will remove notification of this event.
     */
    public void notifyOnParityError(boolean enable) {
	seTask.setWatchEvent(SerialPortEvent.PE, enable);
	return;
    }
    
    /* Enable or disable the state-driven generation of SerialPortEvents.
     * @param enable true will enable the SerialPortEvent.FE to be sent 
     *               to the listener on any framing condition. 
     *               false will remove notification of this event.
     */
    public void notifyOnFramingError(boolean enable) {
	seTask.setWatchEvent(SerialPortEvent.FE, enable);
	return;
    }
    
    /* Enable or disable the state-driven generation of SerialPortEvents.
     * @param enable true will enable the SerialPortEvent.BI to be sent 
     *               to the listener on and break condition. 
     *               false will remove notification of this event.
     */
    public void notifyOnBreakInterrupt(boolean enable) {
	seTask.setWatchEvent(SerialPortEvent.BI, enable);
	return;
    }


    /* ************* PUBLIC METHODS (from CommPort abstract class) ********* **
     ** *********************************************************************** */
    
    /** 
     * @return the InputStream for reading data
     */
    public InputStream getInputStream() throws IOException {
	return inpStream;
    }
    
  
    /** 
     * @return the OutputStream for writing data
     */
    public OutputStream getOutputStream() throws IOException {
	// Each call wraps jsp in a new stream, unlike getInputStream, which always returns the same
	// instance.
	return new SerOutputStream(jsp);
    }
    
  
    /** Get the name of the port
     */
    public String getName() {
	return jsp.getPortName();
    }
    		

    /** Close the port.
     */
    public void close() {
	try {
	    /*
	     * Note: If both port reads and writes are being aborted it could be
	     * that the reads will be aborted and the thread exited and then 
	     * the write abort will fail since the thread is no longer waiting
	     * in the EPOC device driver. The join on the event thread makes
	     * sure that it is gone before the close continues.  
	     */
	    if(seTask != null) {
		seTask.abort();
	    }
	    // Only on EPOC does close wait for the event thread to exit. Elsewhere the port closes
	    // right after abort.
	    if(osName.equals("EPOC")) {
		int to = jsp.getTimeoutTx();
		int ti = jsp.getTimeoutRx();
		if(to > ti) {
		    ti = to;
		}
		seTask.join(ti + 5000);
	    }
	    if(jsp != null) {
		jsp.close();
	    }
	    seTask = null;
	    super.close();
	    portOpen = false;
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new RuntimeException(getClass().getName()
				       + ": Close failed: " + e.getMessage());
	}
    }
    
      
    /* ********************** BUFFER SIZES AND REOPEN ********************** **
     ** *********************************************************************** */
 
    /* Set the size of the receiver circular buffer.
     */
    public void setInputBufferSize(int len) {
	// Stored in cfg and applied by reOpen. The getter returns the cfg value.
	cfg.setRxLen(len);
	reOpen();
    }

    /* Get the size of the receiver circular buffer.
     */
    public int getInputBufferSize() {
	return cfg.getRxLen();
    }

    /* Set the size of the transmitter circular buffer.
     */
    public void setOutputBufferSize(int len) {
	cfg.setTxLen(len);
	reOpen();
    }

    /* Get the size of the transmitter circular buffer.
     */
    public int getOutputBufferSize() {
	return cfg.getTxLen();
    }

    /* reOpen causes the port configuration to be written through to the 
     * underlying comm port driver. The old driver configuration is lost. 
     */
    public void reOpen() {
	try {
	    boolean dtr = isDTR();
	    boolean rts = false;
	    // When the handshake value is exactly 2, rts stays false, so RTS is not reasserted after
	    // the reset below; any other value restores the last requested RTS state.
	    if(jsp.getHandshake() != 2) {
		rts = isRTS();
	    }
	    seTask.begPause();
	    try {
	    int pto = 3000;
	    /* EPOC requires a wait of the longest of write / read timeout */
	    if(osName.equals("EPOC")) {
		int to = jsp.getTimeoutTx();
		int ti = jsp.getTimeoutRx();
		if(to > ti) {
		    ti = to;
		}
		pto = ti + 5000;
	    }
	    // Waits up to pto ms for the event task to pause before the driver is reset. The default
	    // is 3000 ms; on EPOC it is the longer of the two timeouts plus 5000, e.g. Tx 2000 and Rx
	    // 1000 give 7000.
	    seTask.waitPause(pto);
	    // The reset drops the old driver configuration, including the modem lines, so DTR and RTS
	    // are written again from the soft copies afterwards.
	    jsp.reset(); 
	    setDTR(dtr);
	    if(rts == true) {
		setRTS(true);
	    }
	    } finally {
	    // Events resume after the lines are restored, or after a failed reset or wait, so the
	    // task is never left paused.
	    seTask.endPause();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new RuntimeException("reOpen failed: " + e.getMessage());
	}
    }

    /* *************************** FINALIZE ******************************** **
     ** *********************************************************************** */

    protected void finalize() {
	seTask.abort();
    }

    /* ************************** SHOW COMM STATUS ************************* **
     ** *********************************************************************** */
    /* toString produces the class name followed by empty brackets.
     */
    public String toString() {
	return getClass().getName() + "[]";
    }
       

    /* ********************* Thresholding and Framing ********************** **
     ** *********************************************************************** */

    /**
     * @param threshold the receive threshold
     */
    public void enableReceiveThreshold(int threshold) {
	inpStream.setRcvThreshold(threshold);
    }


    public void disableReceiveThreshold() {
	// A threshold of 1 counts as disabled, so enableReceiveThreshold(1) reads back as not enabled.
	inpStream.setRcvThreshold(1);
    }


    public boolean isReceiveThresholdEnabled() {
	if(inpStream.getRcvThreshold() > 1) {
	    return true;
	} else {
	    return false;
	}
    }

    public int getReceiveThreshold() {
	return inpStream.getRcvThreshold();
    }


    /**
     * @param timeout the receive timeout
     */
    public void enableReceiveTimeout(int timeout) {
	inpStream.setRcvTimeout(timeout);
    }


    public void disableReceiveTimeout() {
	// A timeout of 0 means disabled, and any positive value means enabled.
	inpStream.setRcvTimeout(0);
    }


    public boolean isReceiveTimeoutEnabled() {
	if(inpStream.getRcvTimeout() > 0) {
	    return true;
	} else {
	    return false;
	}
    }


    public int getReceiveTimeout() {
	return inpStream.getRcvTimeout();
    }


    public void enableReceiveFraming(int framingByte) {
	inpStream.setRcvFrameChar(framingByte);
    }


    public void disableReceiveFraming() {
	// -1 marks framing as off, so enableReceiveFraming(-1) is the same as disabling it.
	inpStream.setRcvFrameChar(-1);
    }


    public boolean isReceiveFramingEnabled() {
	if(inpStream.getRcvFrameChar() != -1) {
	    return true;
	} else {
	    return false;
	}
    }


    public int getReceiveFramingByte() {
	return inpStream.getRcvFrameChar();
    }


    public void setStatusAcceptor(StatusAcceptor sa) {
	// The acceptor is kept in sa even when no event task exists. It is forwarded only while the
	// task is present, which is not the case after close.
	this.sa = sa;
	if(seTask != null) {
	    seTask.setStatusAcceptor(sa);
	}
    }


    public void setCheckInterval(int ms) {
	// Ignored once close has cleared the event task.
	if(seTask != null) {
	    seTask.setCheckPeriod(ms);
	}
    }


}
