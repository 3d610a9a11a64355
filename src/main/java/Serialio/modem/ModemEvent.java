package Serialio.modem;

import java.util.EventObject;

/**
* Class ModemEvent: Used to notify events.
*
*/
public class ModemEvent extends EventObject {

	/**
	 * Event types returned by getEventType. Numeric order differs from declaration order: CONNECT
	 * is 2 and RING is 3.
	 */
	public final static int EXCEPTION = 1;
	public final static int RING = 3;
	public final static int CONNECT = 2;
	public final static int OK = 4;
	public final static int DONE = 5;
	
	/**
	 * Holds a Modem command code, for example Modem.CONNECT (3), which differs from the event type
	 * ModemEvent.CONNECT (2).
	 */
	private int evRequest;
	private int evType;
	private String evMsg;

/** 
* Create a modem event
*
* @param source Object generating the event.
* @param request The request
* @param type The type
* @param msg The message
*/
public ModemEvent(Modem source, int request, int type, String msg) {
	super(source);
	evRequest = request;
	evType = type;
	evMsg = msg;
}

/** 
* Get the request 
*
* @return int The request
*/
public int getEventRequest() {
	return evRequest;
}

/** 
* Get the type 
*
* @return int The type
*/
public int getEventType() {
	return evType;
}

/** 
* Get the message 
*
* @return String The message
*/
public String getEventMessage() {
	return evMsg;
}

public String toString() {
	return new String("ModemEvent: " +
		"request=" + evRequest + " " +
		"type=" + evType + " " +
		"msg=" + evMsg);
}

} // ModemEvent
