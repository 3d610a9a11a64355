package Serialio.modem;

import java.io.IOException;

/**
* Modem interface members.
*/

public interface ModemInterfaceProvider {

	/**
	* Get name of the associated device.
	*
	* @return String Com port name.
	*/
	public String getDevName();

    /**
    * Class arrives here with some event from the Modem surrounding.
    *
    * @param me The modem event generated.
    */
	public void modemEvent(ModemEvent me);

	/**
	* Get the DSR signal.
	*
	* @return true if signal is set, false if signal is not set.
	*/
	public boolean sigDSR() throws IOException; // get

	/**
	* Set DTR
	*
	* @param set true set is, false if disabled.
	*/
	public void setDTR(boolean set) throws IOException;

} // ModemInterfaceProvider
