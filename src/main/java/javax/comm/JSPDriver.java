/*
 * Default driver. At startup it gets the port names from SerialPortLocal and registers each one as
 * a serial port. On request it builds a SerialPortImpl for a name. It returns null for non-serial
 * types, and when construction fails it stores the exception message for getLastErrMsg.
 */
package javax.comm;

import Serialio.SerialPortLocal;

import java.io.IOException;
import java.util.Vector;

public class JSPDriver implements CommDriver {


	private Vector	portList;
	String errMsg;

	JSPDriver(Vector pl)
	{
		portList = pl;
	}


	public String getLastErrMsg() {
		return errMsg;
	}

	public void initialize()
	{
		System.out.println("" +
			  "javax.comm.SerialPort implementation: version 3.8\r\n" +
			  "Copyright (c) 1998-2009 vendor.example, All Rights Reserved.");
		String[] list;
		try {
			list = SerialPortLocal.getPortList();
		}
		catch(IOException  ex) {
			// If listing fails, a single placeholder name is registered instead.
			list = new String[1];
			list[0] = "No List";
			ex.printStackTrace();
		}

		for (int i = 0; i < list.length; i++) {
			// Passing null makes addPortName use CommPortIdentifier's default driver.
			CommPortIdentifier.addPortName(list[i], CommPortIdentifier.PORT_SERIAL,
											null);
		}
	}
	
	public CommPort getCommPort(String portName, int portType)
	{
		SerialPortImpl	sp = null;

		// A non-serial request returns null without updating errMsg.
		if (portType != CommPortIdentifier.PORT_SERIAL) {
			System.out.println(getClass().getName() 
					+ " only supports serial ports");
		}
		else {
			try {
				sp = new SerialPortImpl(portName);
			}
			catch(IOException ex) {
				errMsg = ex.getMessage();
			}
		}
		return sp;
	}


}
