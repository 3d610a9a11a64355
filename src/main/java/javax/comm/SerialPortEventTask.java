/*
 * Runs as a thread that waits for the port to open, then polls the event types enabled through
 * setWatchEvent and hands each event to the single listener. It sleeps period milliseconds between
 * polling rounds. Pausing works by handshake: begPause sets a flag, the loop parks in doPause on
 * this object's monitor until endPause notifies, and waitPause polls until the loop reports it is
 * paused. abort sets a flag and interrupts the thread. When the loop ends, run calls
 * waitDone(true), which wakes callers blocked in waitDone(false).
 */
package javax.comm;

import Serialio.SerialPortLocal;

import java.io.IOException;
import java.util.TooManyListenersException;

/**
 * SerialPortEvent delivery.
 * <p>
 * The task polls the port for every enabled event type and delivers
 * detected events to the registered listener from its own thread.
 * <p>
 * Use setCheckPeriod() to tune the polling period in milliseconds.
 * Small values cost more CPU time; events that occur faster than they
 * can be polled and delivered are missed.
 */

public class SerialPortEventTask extends Thread implements SerialPortEventListener {

	/**
	 * Optional receiver for statusMsg; messages are dropped while it is null.
	 */
	protected	StatusAcceptor	sa;
	SerialPortEvent se;

	/**
	 * At most one listener; while it is null, no events are polled.
	 */
	protected	SerialPortEventListener	speListener;
	int period = 10;
	protected	SerialPortLocal jsp;
	protected	SerialPort spx;

	private EventWatch evWatch;

	private boolean abortTaskDone;
	private boolean abortTask;
	private boolean done;
	private boolean pauseTask;
	private boolean paused;

	public SerialPortEventTask(SerialPort portx, SerialPortLocal parent) {
		jsp = parent;
		spx = portx;
		// jsp must be assigned before this, since EventWatch's constructor calls jsp.isSupported
		// for each name.
		evWatch = new EventWatch();

		abortTaskDone = false;
		abortTask = false;
		done = false;
		pauseTask = false;
		paused = false;
	}

	public void setWatchEvent(int evType, boolean enable)
	{
		// Every entry with a matching type is updated; a type not in the table changes nothing.
		for (int i = 0; i < evWatch.length; i++) {
			//  find event type in list, set notify status
			//
			if (evWatch.type[i] == evType) {
				// An unsupported type prints a message instead of throwing.
				if (evWatch.isSupported[i]) {
					evWatch.notify[i] = enable;
				}
				else {
					String msg = "Unsupported event type: "
							+ evWatch.evNames[i]
							+ ": Some notifyOnXXX methods SHOULD be defined "
							+ "to throw UnsupportedCommOperationException "
							+ "(this is a javax.comm design flaw)";
					System.out.println(msg);
				}
			}
		}
	}

	public void addEventListener(SerialPortEventListener lsnr)
			throws java.util.TooManyListenersException
	{
		// A second add throws even when it passes the same listener again.
		if (speListener != null) {
			throw new TooManyListenersException("Sun limits listeners to one");
		}
		speListener = lsnr;
	}

	public void removeEventListener()
	{
		speListener = null;
	}

	public void serialEvent(SerialPortEvent s)
	{
		//  default callback
		//
		System.out.println("SerialPortEventTask: no registered listeners");
	}

	public void setCheckPeriod(int ms) {
		period = ms;
	}

	public void setStatusAcceptor(StatusAcceptor sa) {
		this.sa = sa;
	}

	public void statusMsg(String s)
	{
		if (sa != null) {
			sa.statusMsg(s);
		}
	}

	/**
	 * Requests a pause, then checks every 50 ms until the loop reports it is paused. On timeout or
	 * abort it throws and leaves the pause request set. A timeout of zero or less throws at once.
	 */
	public void waitPause(int timeoutMillis) throws IOException 
	{
		long start = System.currentTimeMillis();
		long end = start + timeoutMillis;
		begPause();
		while (start < end && !abortTask) {
			if (paused) {
				return;
			}
			try {
				Thread.sleep(50);
			}
			catch (InterruptedException ex) {}
			start = System.currentTimeMillis();
		}
		throw new IOException(getClass().getName()
				+ ": Task not paused before timeout");
	}
	
	public void begPause()
	{
		pauseTask = true;
	}

	public boolean isPaused()
	{
		return paused;
	}

	public void endPause()
	{
		// The flag is cleared before notifying, so doPause's while loop ends when it wakes.
		pauseTask = false;
        synchronized (this) {
            notify();
        }
	}

	public void run()
	{
		//  wait for the port to open; an interrupt ends the wait
		//
		try {
			// An interrupt here ends the wait early, and the main loop starts anyway.
			while (!jsp.isOpen()) {
				sleep(100);
			}
		}
		catch (InterruptedException ex) {}


		for (;;) {
			if (abortTask) {
				break;
			}

			try {
				if (speListener != null) {
					try {
						for (int i = 0, n = evWatch.length; i < n; i++) {
							if (evWatch.notify[i]) {
								// isEvent stores the new value in eVal, which is sent as the
								// event's new value with valPrev as the old one.
								if (evWatch.isEvent(i)) {
									se = new SerialPortEvent(spx, 
													evWatch.type[i], 
													evWatch.valPrev[i], 
													evWatch.eVal);
									speListener.serialEvent(se);
									// The previous value changes only when an event was delivered.
									evWatch.valPrev[i] = evWatch.eVal;
								}
							}
						}
					}
					catch (IOException ex) {
						//  errors while aborting, pausing or after close
						//  are expected and not reported
						if (!abortTask
						 && !pauseTask
						 &&  jsp.isOpen()) {
							ex.printStackTrace();
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// A pause takes effect only between polling rounds.
				if (pauseTask) {
					doPause();
				}

				// An interrupt during this sleep just starts the next round, where abortTask is
				// checked.
				sleep(period);
			}
			catch (InterruptedException ex) {}
		}

		// Wakes any caller blocked in waitDone(false).
		waitDone(true);
	}

	private void doPause()
	{
        synchronized (this) {
			try {
				paused = true;
				// Waiting in a loop keeps the task paused until endPause clears the flag.
				while (pauseTask) {
					wait();
				}
			}
			catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			// Cleared even after an interrupt, so an abort during a pause leaves doPause and the
			// loop then exits.
			paused = false;
        }
	}

	public void abort()
	{
		abortTask = true;
		interrupt();
	}

	public synchronized void waitDone(boolean ok)
	{
		if (ok) {
			// Marks the task finished so that later waitDone(false) calls return at once.
			abortTaskDone = true;
			notifyAll();
			return;
		}
		else {
			try {
				// Blocks until run ends, unless it has already ended.
				if (!abortTaskDone) {
					wait();
				}
			}
			catch (InterruptedException ex) {}
		}
	}

	
	//  the 10 polled event types, their notify state and previous values
	//
	class EventWatch {
		//  event type for each entry of evNames
		protected int[]	type = {
						SerialPortEvent.CD,
						SerialPortEvent.CTS,
						SerialPortEvent.DSR,
						SerialPortEvent.RI,
						SerialPortEvent.BI,
						SerialPortEvent.FE,
						SerialPortEvent.OE,
						SerialPortEvent.PE,
						SerialPortEvent.DATA_AVAILABLE,
						SerialPortEvent.OUTPUT_BUFFER_EMPTY
						};
		/**
		 * Every entry starts as supported; the constructor clears the ones the port rejects.
		 */
		protected boolean[] isSupported = new boolean[type.length];

		/**
		 * Names are indexed like type and serve both for support queries and for messages.
		 */
		protected String[] evNames = {
						"sigCD",
						"sigCTS",
						"sigDSR",
						"sigRing",
						"sigBreak",
						"sigFrameErr",
						"sigOverrun",
						"sigParityErr",
						"rxReadyCount",
						"txBufCount"
						};
		protected int	length = 10;
		protected boolean[] notify = new boolean[length];
		/**
		 * For the signal lines (entries 0 to 3), this holds the last state delivered, which is
		 * reported as the old value.
		 */
		protected boolean[] valPrev = new boolean[length];

		int		prevTxQue = 0;
		/**
		 * Receive count seen at the last change.
		 */
		int		prevRxQue = 0;
		int 	cnt;
		/**
		 * Value read by the latest isEvent call, which run puts into the event.
		 */
		boolean eVal;

		protected EventWatch()
		{
			for (int i = 0; i < length; i++) {
				notify[i] = false;
				isSupported[i] = true;
			}
			for (int i = 0; i < evNames.length; i++) {
				if (!jsp.isSupported(evNames[i])) {
					isSupported[i] = false;
				}
			}
		}

		//  for the signal line events eVal holds the new line state
		//
		protected boolean isEvent(int i) throws IOException
		{
			// i is a position in the table, not an event type constant.
			switch (i) {
			case 0:
				eVal = jsp.sigCD();
				// Signal lines report only on a change; for example, CD going from false to true
				// fires once, with old value false and new value true.
				return (eVal != valPrev[i]);

			case 1:
				eVal = jsp.sigCTS();
				return (eVal != valPrev[i]);

			case 2:
				eVal = jsp.sigDSR();
				return (eVal != valPrev[i]);

			case 3:
				eVal = jsp.sigRing();
				return (eVal != valPrev[i]);

			case 4:
				eVal = jsp.sigBreak();	// function returns boolean
				// Break and error flags (entries 4 to 7) fire on every round in which the port
				// reports them true.
				return eVal;

			case 5:
				eVal = jsp.sigFrameErr(); // function returns boolean
				return eVal;

			case 6:
				eVal = jsp.sigOverrun(); // boolean
				return eVal;

			case 7:
				eVal = jsp.sigParityErr(); // boolean
				return eVal;
			
			case 8:
				readSinceRxBufCheck = jsp.readSinceRxBufCheck();
				cnt = jsp.rxReadyCount();
				// This fires when the count changed or a read happened, and only if data remains;
				// for example, 0 to 5 fires, 5 to 5 with no read does not, and 5 to 0 after a read
				// just records 0.
				if ((cnt != prevRxQue
				 ||	 readSinceRxBufCheck)) {
				 	prevRxQue = cnt;
					eVal = false;
					jsp.clearReadSinceRxBufCheck();
					readSinceRxBufCheck = false;
					return (cnt > 0);
				}
				return false;
		
			case 9:
				// The OR keeps a send seen in an earlier round until the buffer drains to zero. It
				// then fires once and clears both the local flag and the port's flag.
				sendSinceTxBufEmpty |= jsp.sendSinceTxBufEmpty();
				cnt = jsp.txBufCount();
				if (cnt == 0 && sendSinceTxBufEmpty) {
					eVal = false;
					jsp.clearSendSinceTxBufEmpty();
					sendSinceTxBufEmpty = false;
				 	return true;
				}
				return false;
	
			default:
				// run never reaches this, since it passes only indexes below length.
				throw new IOException("Invalid event");
			}
		}
		
		/**
		 * Carried between rounds so that a send is not lost while the buffer is still draining.
		 */
		boolean sendSinceTxBufEmpty;
		boolean readSinceRxBufCheck;
	}
}
