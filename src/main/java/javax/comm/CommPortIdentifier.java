/*
 * Keeps one static list of named ports, shared by every identifier and filled by the default
 * driver when the class loads, and finds identifiers in it by name. Each identifier records
 * whether its port is open and who owns it. open asks the driver for a port, stamps the port with
 * this identifier and its name, and tells the ownership listeners. If the port is already owned,
 * open first asks the listeners to release it and polls until a deadline. closeNotifcation clears
 * the open flag and reports the port unowned.
 */
package javax.comm;

import java.io.FileDescriptor;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {

	public static final int	PORT_PARALLEL = 2;
	public static final int PORT_SERIAL = 1;

	protected static Vector			portList = new Vector();
	protected static CommDriver jspDriver;
	static {
		// The driver's initialize calls addPortName once for each name it finds, so the list is
		// filled before any lookup.
		jspDriver = new JSPDriver(portList);
		jspDriver.initialize();
	}

	/**
	 * Port returned by the latest successful open.
	 */
	private CommPort	cp;
    private String		cpoAppName;
    private boolean		isOpen;
	/**
	 * True only while open is calling a listener's ownership-request callback.
	 */
	private boolean		inCallback = false;

	protected String		cpName;
	protected int			cpType;
	protected CommDriver	cpDriver;
	private Vector			cpoListenerList;


	private CommPortIdentifier(String name, int type, CommDriver driver)
	{
		this.cpName		= name;
		this.cpType		= type;
		this.cpDriver	= driver;

		cpoListenerList	= new Vector();
	}

	public static void addPortName(String name, int type, CommDriver driver)
	{
		if (driver == null) {
			// A null driver falls back to the driver built in the static initializer.
			driver = jspDriver;
		}

		//  If this port name is already in the list, remove it first
		//
		for (Enumeration	e = portList.elements(); e.hasMoreElements();) {
			CommPortIdentifier cpi = (CommPortIdentifier) e.nextElement();
			// The comparison ignores case, so adding "com1" replaces an entry named "COM1".
			if (cpi.getName().equalsIgnoreCase(name)) {
				portList.removeElement(cpi);
			}
		}

		CommPortIdentifier cpi = new CommPortIdentifier(name, type, driver);
		portList.addElement(cpi);
	}


	public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException
	{
		CommPortIdentifier 	cpi;
		String				n;
		for (int i = 0; i < portList.size(); i++) {
			cpi = (CommPortIdentifier) portList.elementAt(i);
			n = cpi.getName();
			// Unlike addPortName, this lookup is case-sensitive and returns the first match in
			// list order.
			if (n.equals(name)) {
				return cpi;
			}
			if (n.length() == name.length() * 2) {
				//  Also match a name twice as long that starts with the requested name
				//
				char[] c1 = name.toCharArray();
				char[] c2 = n.toCharArray();
				int		j;
				for (j = 0; j < name.length(); j++) {
					if (c1[j] != c2[j]) {
						break;
					}
				}
				// j reaches the name's length only if every character matched; for example, "COM1"
				// matches an 8-character entry such as "COM1COM1".
				if (j == name.length()) {
					return cpi;
				}
			}
		}

		throw new NoSuchPortException(name + ": not found in port list.");
	}


    /**
     * The timeout is in milliseconds and is used only when the port is already owned.
     */
    public synchronized CommPort open(String appName, int timeout) throws PortInUseException 
	{
		if (isOpen) {
			long end = System.currentTimeMillis() + timeout;
			// With no listeners, nobody can be asked to give up the port, so this fails at once.
			if (cpoListenerList.size() == 0) {
				throw new PortInUseException(cpName + " is owned by " + cpoAppName,
											 cpoAppName);
			}
			CommPortOwnershipListener lsnr;
			for (int i = 0; i < cpoListenerList.size(); i++) {
				lsnr = (CommPortOwnershipListener)cpoListenerList.elementAt(i);
				inCallback = true;
				lsnr.ownershipChange(3);	// ownership requested
				inCallback = false;
			}
			// Polls every 100 ms while the current port still has a name and the deadline has not
			// passed.
			do {
				try {
					Thread.sleep(100);
				}
				catch(InterruptedException ex) {}
			} while (cp.name != null && System.currentTimeMillis() < end);
			// The owner did not close the port in time.
			if (isOpen) {
				throw new PortInUseException(cpName + " is owned by " + cpoAppName,
											 cpoAppName);
			}
		}
		// The owner combines the application name and thread name; for example, "App" on thread
		// "main" gives "App:main".
		cpoAppName	= appName + ":" + Thread.currentThread().getName();
		cp			= cpDriver.getCommPort(cpName, cpType);
		// A null port from the driver means failure, and the driver's last error text goes into
		// the message.
		if (cp == null) {
			throw new PortInUseException("Could not open " + cpName + " " +
										 cpDriver.getLastErrMsg());
		}
		cp.id		= this;
		cp.name		= cpName;
		isOpen		= true;
		

		// Every listener hears code 1 (owned) only after the port and its flags are set.
		for (int i = 0; i < cpoListenerList.size(); i++) {
			CommPortOwnershipListener lsnr;
			lsnr = (CommPortOwnershipListener)cpoListenerList.elementAt(i);
			lsnr.ownershipChange(1);	// owned
		}
		return cp;
	}

	protected synchronized void closeNotifcation() {
		// A close made from inside the ownership-request callback only clears the flag, so
		// listeners are not called again while open is still looping over them.
		if (inCallback) {
			isOpen = false;
			return;
		}
		isOpen = false;
		// Each listener is told code 2 (unowned).
		for (int i = 0; i < cpoListenerList.size(); i++) {
			CommPortOwnershipListener lsnr;
			lsnr = (CommPortOwnershipListener)cpoListenerList.elementAt(i);
			lsnr.ownershipChange(2);	// unowned
		}
	}

	public String getName() {
		return cpName;
	}

	public int getPortType() {
		return cpType;
	}

	public static Enumeration getPortIdentifiers() {
		// The enumeration walks the live shared list.
		return portList.elements();
	}

    public String getCurrentOwner() {
		// Returns null whenever the port is not open.
		if (isOpen) {
			return cpoAppName;
		}
		return null;
	}

	public boolean isCurrentlyOwned() 
	{
		return isOpen;
	}

	public void addPortOwnershipListener(CommPortOwnershipListener lsnr) 
	{
		// A duplicate listener is not added; a message is printed instead.
		if (cpoListenerList.contains(lsnr) == true) {
			System.out.println("addPortOwnershipListener: lsnr already in list");
		}
		else {
			cpoListenerList.addElement(lsnr);
		}
	}

	public void removePortOwnershipListener(CommPortOwnershipListener lsnr) 
	{
		// removeElement returns false when the listener was not registered.
		if (cpoListenerList.removeElement(lsnr) == false) {
			System.out.println("removePortOwnershipListener: lsnr not found");
		}
	}

	public static CommPortIdentifier getPortIdentifier(CommPort port)
	throws NoSuchPortException
	{
		System.out.println("CommPortIdentifier.getPortIdentifier(CommPort port)");
		System.out.println("Not currently implemented");
		throw new NoSuchPortException("Not currently implemented");
	}
 

	public CommPort open(FileDescriptor f) 
		throws UnsupportedCommOperationException
	{
		System.out.println("CommPortIdentifier.open(FileDescriptor fd)");
		System.out.println("Not currently implemented");
		throw new UnsupportedCommOperationException("Not currently implemented");
	}
}
