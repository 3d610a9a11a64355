package Serialio.modem;

import Serialio.SnoopInputStream;
import Serialio.SnoopListener;
import Serialio.SnoopLoop;
import Serialio.SnoopLoopListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.ResourceBundle;

/**
* Class Modem: control an external dialup modem.
* <p>
*
*/
public class Modem implements SnoopLoopListener, SnoopListener {
	
	private static String banner1 = "Serialio.modem: version 1.96";
	private static String banner2 =	"Copyright (c) 1999-2005 Modemworks.example, All Rights Reserved.";

	protected ResourceBundle sMsgs;             // display strings
	protected ModemInterfaceProvider mip;       // interfaces
	protected OutputStream mos;
	protected InputStream mis;

	protected boolean stopRequest;           // set to true when the STOP request is handled
	protected Locale curLocale;

	/**
	* Wait for a request.
	*/
	private Object lock;
	private int requestCode = 0;
	
    protected ModemTask mTask;
   
	private int evRequest;
	 
	private boolean dialBlindRequest = true;
	
	// These postings to an event type are ordered.
	private boolean notifyBeforeModemEvent = true;

	protected ModemEvent me;
	protected String evMsg, eMsg;              // event Msgs
	
	protected boolean stopWaitRing;
	
	protected ModemStatusAcceptor statusMsgNotify = null;
	
	private boolean isInitialized = false;
	private boolean isConnected = false;

	// Class can be (re) configured with setters and getters.
	private int connectWaitTime = 70;          // time to wait for connect (secs)
	private int tmoInit = 3000;                // initialization response timeout
	private boolean showModemStatus = true;
	private boolean showModemStatusExpert = false;
	private boolean showModemData = false;

	private byte[] cmdInit = "".getBytes();      // initialization command
	private byte[] dialCmd = "ATDT".getBytes();  // command used to dial
	private byte[] ansOK = "\r\nOK".getBytes();  // string to wait for
	private byte[] cmdAttn = "+++".getBytes();   // command to enter command mode
	private byte[] cmdEnter = "\r".getBytes();   // command line terminator
	protected byte[] phoneNumber = "123".getBytes(); // phone # byte array
	
	protected SnoopLoop spy;
	protected boolean abortRequest;
	protected byte[] match;
	/**
	* Use same buffer for all data reads during Modem operations and keep track
	* of how many chars read.
	*/
	private byte[] reply;
	protected byte[] rdBuf = new byte[2048];
	protected int rdCnt;
	private SnoopInputStream sis;
	protected String[] controlName = {"NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL", 
											"BS", "HT", "LF", "VT", "FF", "CR", "SO", "SI", "DLE",
											"DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "ETB", "CAN",
											"EM", "SUB", "ESC", "FS", "GS", "RS", "US","SP"}; 

// COMMANDS to the task.
public static final int INITIALIZE    = 1;
public static final int DIAL_BLIND    = 2;
public static final int CONNECT       = 3;
public static final int ABORT         = 4;
public static final int DISCONNECT    = 5;
public static final int WAIT_DONE     = 6;
public static final int STOP          = 7;
public static final int WAIT_RING     = 8;
public static final int GET_CONNECT   = 9;
public static final int STOP_WAIT_RING = 10;

/**
* Constructor. 
* 
*/
public Modem() {

	lock = new Object();

	System.out.println(banner1 + "\n" + banner2);  
	
	Locale l = Locale.getDefault();
	curLocale = l;
	
	// If the language bundle cannot be loaded for the default locale, English is used instead.
	try {	
		setLocale(l);
	}	catch (Exception e) {
		setLocale(new Locale("en",""));
	}	
	
	mip = null;		
	mos = null; 
	mis = null;
	stopRequest = false;
	isInitialized = false;
	
} // Modem

/**
* Constructor. 
* 
* @param mip ModemInterfaceProvider implemented by caller.
*/
public Modem(ModemInterfaceProvider mip, OutputStream mos, InputStream mis) {

	// Unlike the no-argument constructor, this one starts the task thread right away.
	this();
	this.mip = mip;
	this.mos = mos;
	this.mis = mis;	
	mTask = new ModemTask();
	mTask.start();
	
} // Modem

public void start() {

	// Reloads the bundle, and creates a new task only when none exists, as after STOP.
	sMsgs = ResourceBundle.getBundle("Serialio.modem.LangModem", curLocale);
	if (mTask == null) {
		mTask = new ModemTask();
		stopRequest = false;
		mTask.start();
	}
	
}

/**
* Class can base localize the display strings.
* 
* @param l The locale. 
*/
public void setLocale(Locale l) {

	curLocale = l;
	sMsgs = ResourceBundle.getBundle("Serialio.modem.LangModem", curLocale);	

} // setLocale

/**
* Set the interface needed for the serial interface.
*
* @param mip ModemInterface.
*/
public void setInterfaceProvider(ModemInterfaceProvider mip) {

	this.mip = mip;

} // setInterfaceProvider

/**
* Change the streams; null arguments leave the current stream in place.
* 
* @param mos OutputStream
* @param mis InputStream
*/
public void setStreams(OutputStream mos, InputStream mis) {

	if (mis != null) this.mis = mis;		
	if (mos != null) this.mos = mos; 
		
}

/**
* Sets the initialization command sent to the modem when connected.
*
* @param command The command.
*/
public void setInitCommand(String command) {

	cmdInit = command.getBytes();

} // setInitCommand

/**
* Sets the ATD command (e.g. ATDT, ATDP),
*
* @param command The command.
*/
public void setDialCommand(String command) {

	dialCmd = command.getBytes();

} // setDialCommand

/**
*  Sets the ms time to wait when sending any modem command (e.g., init).
*
* @param tmo The timeout in ms.
*/
public void setInitTime(int tmo) {

	tmoInit = tmo;

} // setInitTime

/**
* After connect, get the text returned. 
*
* @return byte[] The reply.
*/
public byte[] getConnectMsg() {
	// Copies the first rdCnt bytes so later reads into the shared rdBuf do not change the returned
	// array.
	byte[] replyMsg = new byte[rdCnt];
	System.arraycopy(rdBuf, 0, replyMsg, 0, rdCnt);
	return replyMsg;
}

/**
* Is the modem initialized.
*
* @return true if modem is responding, otherwise false.
*/
public boolean isInitialized() {
	return isInitialized;
}

/**
* Where status are displayed.
*
* @param statusMsgNotify The acceptor of status messages.
*/
public void setModemStatusAcceptor(ModemStatusAcceptor statusMsgNotify) {
	this.statusMsgNotify = statusMsgNotify;
}

/**
* Get where status are displayed.
*
* @return ModemStatusAcceptor The acceptor of status messages.
*/
public ModemStatusAcceptor getModemStatusAcceptor() {
	return statusMsgNotify;
}

/**
* At a connect time (sec) used while waiting for a "connect" response.
*
* @param connectWaitTime The wait time in seconds.
*/
public void setConnectWaitTime(int connectWaitTime) {
	this.connectWaitTime = connectWaitTime;
}

/**
* Get the connect wait time (sec).
*
* @return The wait time in seconds.
*/
public int getConnectWaitTime() {
	return connectWaitTime;
}

/**
* Should internal status be displayed? 
*
* @param showModemStatus true if status displayed, false otherwise.
*/
public void setShowModemStatus(boolean showModemStatus) {
	this.showModemStatus = showModemStatus;
}

/**
* Are internal status being displayed. 
*
* @return true if status displayed, false otherwise.
*/
public boolean getShowModemStatus() {
	return showModemStatus;
}

/**
* Should expert internal status be displayed? 
*
* @param showModemStatusExpert true if status displayed, false otherwise.
*/
public void setShowModemStatusExpert(boolean showModemStatusExpert) {
	this.showModemStatusExpert = showModemStatusExpert;
}

/**
* Are expert internal status being displayed. 
*
* @return true if status displayed, false otherwise.
*/
public boolean getShowModemStatusExpert() {
	return showModemStatusExpert;
}

/**
* Should modem data be displayed? 
*
* @param showModemData true if data displayed, false otherwise.
*/
public void setShowModemData(boolean showModemData) {
	this.showModemData = showModemData;
}

/**
* Is modem data being displayed? 
*
* @return true if data displayed, false otherwise.
*/
public boolean getShowModemData() {
	return showModemData;
}

/**
* Set the number to reach.
*
* @param number
*/
public void setPhoneNumber(String number) {
	// Stored as bytes in the platform default charset. When dialing, it is written after dialCmd
	// and followed by cmdEnter.
	phoneNumber = number.getBytes();
}

/**
* Get the number to reach.
*
* @return number
*/
public String getPhoneNumber() {
	return new String(phoneNumber);
}

/**
* Release the pending request before or after the modem event is delivered.
*
* @param notifyBeforeModemEvent true before, false is after.
*/
public void setNotifyBeforeModemEvent(boolean notifyBeforeModemEvent) {
	this.notifyBeforeModemEvent = notifyBeforeModemEvent;
}

/**
* Get order of request release and modem event delivery.
*
* @return boolean true before, false is after.
*/
public boolean getNotifyBeforeModemEvent() {
	return notifyBeforeModemEvent;
}

/**
* Notify(rec'd data) based on the snoop strings. This is called
*  for all characters read whenever a snoop is setup.
* 
* @param buf The rec'd bytes.
* @param cnt The # bytes.
*/
public void snoopLoopEvent(byte[] buf, int cnt) {
	if (showModemData) 
		statusMsg(new String(buf,0,cnt));
}

/**
* SnoopListener notification. This is called asynchronously
* by  snoop thread, whenever an auto connect snoop is enabled.
* 
* @param buf The snooped bytes that match the snoop string(s).
*/
public void snoopEvent(byte[] buf) {
	// Runs on the snoop thread. It keeps the matched bytes and unregisters, so only the first
	// match after a snoop is added is kept.
	reply = buf;
	sis.removeSnoop(this);
}
      
/**
* Wait for a request to the task.
*
* @return int Requested event. 
*/
private int getRequest() {
	
	synchronized(lock) {
		// requestCode is one shared slot. It is read here but not cleared, and it stays set until
		// the task calls request(0).
		while (requestCode == 0)  {
			try {
				lock.wait();
			} catch(InterruptedException e) {
				// stop() writes STOP into the slot without the lock and then interrupts the task,
				// so an interrupt with STOP pending ends the wait. Any other interrupt resumes
				// waiting.
				if (requestCode == STOP) return STOP;
			}
		}
		return requestCode;
	}

} // getRequest
                  
/**
* Make a request of the task.
*
* @param request The requested code.
*/
public void request(int request) {
		
	// Special to get out of wait_ring
	if (request == STOP_WAIT_RING) {
		// Bypasses the lock because the request slot stays taken while ringDetect runs. A normal
		// request would block until the ring wait ended.
		stopWaitRing = true;
		return;
	}

	synchronized(lock) {
		
		// Code 0 is the release signal. It empties the slot and wakes one waiter, either the task
		// or a blocked caller.
		if (request == 0) {
			requestCode = 0;
			lock.notifyAll();
			return;
		}
		
		// Set the task request code
		while (requestCode != 0) {
			try {
				lock.wait();
			} catch(InterruptedException e) {
			}
		}
		requestCode = request;
		lock.notifyAll();
	}

} // request

//======================================================
// Task needed to perform asynch requests.
//======================================================

/**
* Task class.
*/
class ModemTask extends Thread {

	public void run() {

		int request;

		while (!stopRequest) {
			
			// Block until a request is made.
			request = getRequest();
			// Recorded so each ModemEvent carries the request code that produced it.
			evRequest = request;
			
			switch (request) {
				
				case STOP:
					// STOP and WAIT_DONE post no event, so they must release the slot themselves.
					request(0);
					stopRequest = true;
					// Clearing mTask lets start() create a new task later.
					mTask = null;
					continue;
			
				case WAIT_DONE:
					request(0);
					continue;
								
				case ABORT:
					abort();
					request(0);
					continue;                      
				
				case INITIALIZE:
					initialize();
					continue;
				
				case DISCONNECT:
					disconnect();
					continue;
				
				case DIAL_BLIND:	
					dialBlindRequest = true;
					dialBlind(phoneNumber);
					continue;
				
				case CONNECT:	
					dialBlindRequest = false;
					connect(phoneNumber);
					continue;

				case WAIT_RING:	
					ringDetect();
					continue;
				
				case GET_CONNECT:	
					connectedDetect();
					continue;
			
				default:
					continue;
			}
  	  }
	}
}

/**
* Checks that the interface provider and streams are set.
*
* @throws ModemException Bad configuration.
*/
protected void checkOpen() throws ModemException {

	if (mip == null || mos == null || mis == null) {
		throw new ModemException(sMsgs.getString("configBad"));
	}

} // checkOpen

/**
* Throw an exception if not initialized.
*/
protected void checkInitialized() throws ModemException {

	if (!isInitialized) {
		throw new ModemException(sMsgs.getString("notInit"));
	}
	
}

// == MODEM MODE OPERATIONS =========================================

private void doModemEvent(ModemEvent me) {
	
	// Release the pending request before or after notifying.
	if (notifyBeforeModemEvent) request(0);
	// When notifyBeforeModemEvent is false, a request made inside modemEvent waits on a slot that
	// only this thread can free.
	mip.modemEvent(me); 			
	if (!notifyBeforeModemEvent) request(0);
	
}

/**
* Initialize the modem.
*/
private void initialize() {

	try {

		checkOpen();

		statusMsg(sMsgs.getString("initialize") + "...");
		
		statusMsgExpert("Set DTR...");	
		// DTR is raised and given a second to settle before the reset command is sent.
		mip.setDTR(true);
		statusMsgExpert("DSR: " + mip.sigDSR());	
		Thread.sleep(1000);
		
		// A new snoop stream and loop are built on every initialize. connect and ringDetect
		// register their snoops on this sis, so they depend on initialize having run.
		sis = new SnoopInputStream(mis);
		spy = new SnoopLoop(this, sis, 100);

		// Reset and verbose result commands.
		byte[] s1 = "ATZ\r".getBytes();
		byte[] s2 = "ATV1\r".getBytes();

		// Send the modem reset.
		if (!cmdReply(s1, ansOK, tmoInit)) {
			toggleDTR();
			if (!cmdReply(s1, ansOK, tmoInit)) {
				eMsg = sMsgs.getString("connectedTo") + " " + 
						mip.getDevName() +
						" " +
						sMsgs.getString("notResponding");
				throw new ModemException(eMsg);
			}
		}
		
		// Set verbose result.
		if (!cmdReply(s2, ansOK, tmoInit)) {
			throw new ModemException(sMsgs.getString("setWordModeFailed"));
		}

		// Wait before configuring.
		pause(2000);

		// Send modem config init command.
		if (cmdInit.length > 1) {
			statusMsg(sMsgs.getString("configure") + "...");
			// Uses a fixed 10 s timeout here, not tmoInit.
			if (!cmdReply(cmdInit, ansOK, 10000)) {
				eMsg = sMsgs.getString("noAckConfig");
				throw new ModemException(eMsg);
			}
		}

		pause(100);
		evMsg = sMsgs.getString("initDone");
		me = new ModemEvent(this, evRequest, ModemEvent.DONE, evMsg);				
		// Set only after every step succeeded. On failure the flag keeps its prior value.
		isInitialized = true;

	} catch (Exception e) {

		evMsg = e.getMessage();
		me = new ModemEvent(this, evRequest, 
			ModemEvent.EXCEPTION, evMsg);				

	}

	doModemEvent(me);
				
} // initialize

/**
* Put modem into command mode from connected mode.
*
* @throws IOException.
*/
public void commandMode() throws IOException, InterruptedException {

	checkOpen();
	checkInitialized();

	statusMsg(sMsgs.getString("sndAttnCmd"));

	cmdReply(cmdAttn, ansOK, 4000);

}

/**
* Dial number. 
*
* @param number to dial.
*/
private void dialBlind(byte[] number) {

	try {

		checkOpen();
		
		checkInitialized();

		String s = new String(phoneNumber);
		statusMsg(sMsgs.getString("dialNumber") + " " + s + "...");

		mos.write(dialCmd);
		mos.write(number);
		mos.write(cmdEnter);
		mos.flush();

		evMsg = sMsgs.getString("dialBlindDone");
		me = new ModemEvent(this, evRequest, ModemEvent.DONE, evMsg);				

	} catch (Exception e) {

		evMsg = e.getMessage();
		me = new ModemEvent(this, evRequest, 
			ModemEvent.EXCEPTION, evMsg);				
				
	}

	// For CONNECT, dialBlindRequest is false, so the dial posts no event of its own and the
	// connect outcome is the only event.
	if (dialBlindRequest) doModemEvent(me);
	
} // dialBlind

/**
* Attempts to connect and sets up detectors to check if connection is made. 
*
* @param number to dial.
*/
private void connect(byte[] number) {

	try {

		checkOpen();
		checkInitialized();
		
		isConnected = false;

		// Snoop for errors
		sis.addSnoop(this, "\r\nNO DIALTONE", true);
		sis.addSnoop(this, "\r\nNO CARRIER", true);
		sis.addSnoop(this, "\r\nCONNECT", true);
		sis.addSnoop(this, "\r\nBUSY", true);
		
		// Cleared before dialing. snoopEvent sets it from the snoop thread, and the loop below
		// polls it.
		reply = null;

		if (number != null) {
			// Tags the dial's internal event as DIAL_BLIND; evRequest is then set back to CONNECT
			// for the outcome.
			evRequest = DIAL_BLIND;
			dialBlind(number);
			if (!sMsgs.getString("dialBlindDone").equals(evMsg)) throw new ModemException(evMsg);
		}

		evRequest = CONNECT;
		
		long startTime = System.currentTimeMillis();
		// With the default 70 s this is now + 70000 ms. Polling every 500 ms gives about 140
		// checks.
		long endTime = System.currentTimeMillis() + (connectWaitTime * 1000);
		int n;
		
		// Wait with timeout. 
		do {
			// Reading the available bytes drives them through the snoop stream. rdBuf is
			// overwritten from index 0 on each pass.
			n = sis.available();
			if (n > 0) {
				rdCnt = sis.read(rdBuf, 0, n);
			}
			if (reply != null) break;
			Thread.sleep(500);
		} while (System.currentTimeMillis() < endTime);
		
		long responseTime = System.currentTimeMillis() - startTime;

		if (reply == null) {
			eMsg = sMsgs.getString("tmoResponse");
			throw new ModemException(eMsg);		
		}
		
		statusMsgExpert(sMsgs.getString("responseAfter") + " " + 
							responseTime + " ms");
		
		// Error results are tested first. Only a CONNECT reply sets isConnected.
		if (contains("NO DIALTONE")) {
			eMsg = sMsgs.getString("noDialTone");
			throw new ModemException(eMsg);
		}
			
		if (contains("BUSY")) {
			eMsg = sMsgs.getString("numberBusy");
			throw new ModemException(eMsg);
		}
		
		if (contains("NO CARRIER")) {
			eMsg = sMsgs.getString("noCarrier");
			throw new ModemException(eMsg);
		}
		
		if (contains("CONNECT")) {
			isConnected = true;
			statusMsg(sMsgs.getString("connected"));
		}
	
		eMsg = sMsgs.getString("connectDone");
		me = new ModemEvent(this, evRequest, ModemEvent.DONE, eMsg);				

	} catch (Exception e) {

		evMsg = e.getMessage();
		me = new ModemEvent(this, evRequest, 
			ModemEvent.EXCEPTION, evMsg);				

	}

	doModemEvent(me);

} // connect

/**
* Disconnect the modem
*/
private void disconnect() {

	try {
		// DTR is dropped to hang up only after connect saw CONNECT; otherwise a notConnected
		// exception event is posted.
		if (isConnected) {
			mip.setDTR(false);
			isConnected = false;
			eMsg = sMsgs.getString("disconnected");
			me = new ModemEvent(this, evRequest, ModemEvent.DONE, eMsg);				
			doModemEvent(me);		
			return;
		} else {
			eMsg = sMsgs.getString("notConnected");
			me = new ModemEvent(this, evRequest, 
				ModemEvent.EXCEPTION, eMsg);				
		}

	} catch (Exception e) {

		eMsg = e.getMessage();
		me = new ModemEvent(this, evRequest, 
			ModemEvent.EXCEPTION, eMsg);				

	}
	
	doModemEvent(me);

} // disconnect

/**
* Send a command to modem and wait for echo from modem after send.
*  Common form of sequences is command, reply, command, reply, ...
*
* @param command Command line with \r appended (via array of bytes).
* @param expected Expected response
* @param timeout Msec to wait for response.
* @return boolean true if command successfully sent and echoed.
* @throws IOException Thrown if a lower level error occurs.
* @throws InterruptedException Thrown if the wait is interrupted.
*/
public boolean cmdReply(String command, String expected, int timeout) 
					throws IOException, InterruptedException {

return cmdReply(command.getBytes(), expected.getBytes(), timeout);

}

/**
* Send a command to modem and wait for echo from modem after send.
*  Common form of sequences is command, reply, command, reply, ...
*
* @param command Command line with \r appended.
* @param expected Expected response
* @param timeout Msec to wait for response.
* @return boolean true if command successfully sent and echoed.
* @throws IOException Thrown if a lower level error occurs.
* @throws InterruptedException Thrown if the wait is interrupted.
*/
public boolean cmdReply(byte[] command, byte[] expected, int timeout) 
						throws IOException, InterruptedException {

	eMsg = sMsgs.getString("sendingCmd") + ": " +
				new String(command);
	statusMsgExpert(eMsg);
		
	// The command is written as given with no terminator added, so callers include "\r" where the
	// modem needs it.
	mos.write(command);
	
	eMsg = sMsgs.getString("waiting") + " " + 
				timeout + " ms " +
				sMsgs.getString("forReplyOf") + ": " +
				new String(expected);
	statusMsgExpert(eMsg);
	
	// True when waitFor reports a match (a value above -1) within timeout ms.
	return spy.waitFor(expected, timeout) > -1;

} // cmdReply

/**
* Ring detect. Reports each RING until the wait is stopped.
*/
private void ringDetect() {
	boolean released = false;

	try {

		checkOpen();
		checkInitialized();

		// Snoop for "RING"
		isConnected = false;
		// snoopEvent removes the snoop on each match, so it is added again after every RING.
		sis.addSnoop(this, "RING", true);
		reply = null;
		
		long responseTime;
		long startTime = System.currentTimeMillis();
		stopWaitRing = false;
		
		int n;

		// Wait for ringing or abort.
		do {
			n = sis.available();
			if (n > 0) {
				sis.read(rdBuf, 0, n);
			}
			if (reply != null) {
				responseTime = System.currentTimeMillis() - startTime;
				evMsg = sMsgs.getString("gotRing");
				statusMsgExpert(evMsg + " : " + responseTime + " ms");		
				me = new ModemEvent(this, evRequest, ModemEvent.RING, evMsg);		
				// The first RING event releases the request slot through doModemEvent, so later
				// requests can be queued while this loop keeps polling.
				doModemEvent(me);					
				released = true;
				me = null;
				reply = null;
				sis.addSnoop(this, "RING", true);
	 		}
			// The loop ends only on STOP_WAIT_RING or a stop. An interrupt from abort breaks this
			// sleep and goes to the exception path.
			Thread.sleep(500);
		} while (!stopRequest && !stopWaitRing);

	} catch (Exception e) {

		evMsg = e.getMessage();
		me = new ModemEvent(this, evRequest, 
			ModemEvent.EXCEPTION, evMsg);								
	
	}
	
	if (!released) {
		doModemEvent(me);
	} else if (me != null) {
		mip.modemEvent(me);
	}
	
} // ringDetect

/**
* Connect detect. A complementary method to connect
* used when another party connects to the modem.
*/
private void connectedDetect() {

	// Builds its own snoop stream and loop and skips checkOpen and checkInitialized, so it can run
	// without initialize.
	this.sis = new SnoopInputStream(mis);
	this.spy = new SnoopLoop(this, sis, 100);

	byte[] s = "CONNECT".getBytes();
	byte[] ss = "".getBytes();
	
	try {
		// Wait here for a CONNECT
		if (!cmdReply(ss, s, connectWaitTime*1000)) {
			throw new ModemException(sMsgs.getString("tmoConnect"));
		}

		evMsg = "got CONNECT";
		// Success is reported with event type CONNECT rather than DONE.
		me = new ModemEvent(this, evRequest, ModemEvent.CONNECT, evMsg);				

	} catch (Exception e) {

		evMsg = e.getMessage();
		me = new ModemEvent(this, evRequest, 
			ModemEvent.EXCEPTION, evMsg);				

	}

	doModemEvent(me);

}

// == SERIAL PORT INTERACES ============================================

/**
 * Set a signal.
 *
 * @param enable Enable if true, disable if false.
 */
public void setDTR(boolean enable) throws IOException {

	mip.setDTR(enable);

} // setDTR

/**
* Write data to modem.
*
* @param s String to be written to modem
*/
public void write(String s) throws IOException {

	mos.write(s.getBytes());

} // write

/**
* Write data to modem.
*
* @param buf Data to be written to modem
*/
public void write(byte[] buf) throws IOException {

	mos.write(buf);

} // write

/**
* Toggle DTR.
*/
private void toggleDTR() throws IOException, InterruptedException {
 // Just issue a reset on DTR.
	mip.setDTR(false);
	pause(100); 
	mip.setDTR(true);
} 

// JUST SOME LOCAL CLASS UTILITIES ====================================

/**
* Display expert message.
*
* @param m The message.
*/
public void statusMsgExpert(String m) {
	if (!showModemStatusExpert) return;
	System.out.print(m + "\n");
	
}

/**
* Display message.
*
* @param m The message.
*/
public void statusMsg(String m) {
	if (!showModemStatus) return;
	// Status goes to the acceptor when one is set, otherwise to standard output. Expert messages
	// always go to standard output.
	if (statusMsgNotify != null) {
		statusMsgNotify.statusMsgEvent(m);
	} else {
		System.out.print(m + "\n");
	}
}

/**
* Display message.
*
* @param m The message.
*/
public void statusMsgLn(String m) {
	statusMsg(m + "\n");
}

/**
* Pause.
* 
* @param time The time in ms.
*/ 
private void pause(int time) throws InterruptedException {

	Thread.sleep(time);

} // pause

/**
* Abort current activity.
*/
public void abort() {
	abortRequest = true;
	// Interrupting wakes the task from a sleep or a lock wait.
	ModemTask t = mTask;
	if (t != null) t.interrupt();
	// After any abort, a new INITIALIZE is required before dialing, connecting or waiting for a
	// ring.
	isInitialized = false;
	if (spy != null) {
		spy.abort();
	}
}

/**
* Abort activity and stop the task.
*/
public void stop() {
	
	// Written without the lock so that the interrupt raised in abort() lets getRequest return STOP
	// at once.
	requestCode = STOP;
	abort();
	mTask = null;
	
}

/**
* Checks if the read buffer contains this string.
*
* @return boolean The result.
*/
public boolean contains(String s) {

	// Set null at the start of a data send request,
	// reply is then set in reply notification.
	if (reply.length < s.length()) return false;
	
	boolean match = false;
	byte[] b = s.getBytes();
	// Requires a non-null reply. On a mismatch the scan restarts at 1 if the byte equals the
	// pattern's first byte. Example: "CONNECT" in "CCONNECT" gives j=1 at i=0, the mismatch at i=1
	// resets j to 1, and the match completes at i=7.
	for (int i=0, j=0; i < reply.length; i++) {
		if (b[j] == reply[i]) {
			if (++j == b.length) {
				match = true;
				break;
			}
		} else {
			if (b[0] == reply[i]) {
				j = 1;
			} else {
				j = 0;
			}
		}
	}

	return match;

} // contains

/**
* Converts the read buffer to a String. Unprintables
* less than '!' are shown as names. 
*
* @return String The readable buffer
*/
public String hexString() {
	
	StringBuffer sb = new StringBuffer();
	
	// Walks the whole 2048-byte buffer, not just the bytes last read.
	for (int i=0; i<rdBuf.length; i++){
		char c = (char)rdBuf[i];
		int in = (int)c;
		// Codes 0 to 32 index controlName, so 13 prints as "<CR>" and 32 as "<SP>". Bytes above
		// 127 are negative, so the cast yields chars far above 32, and they are appended as
		// characters.
		if (in < 33) {
			sb.append("<" + controlName[in] + ">");
		} else {
			sb.append(c);
		}
	}

	return new String(sb);

}

} // Modem
