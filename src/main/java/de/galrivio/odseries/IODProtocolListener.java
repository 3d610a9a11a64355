package de.galrivio.odseries;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * OD SERIES
 */
public interface IODProtocolListener
{

	//callback used, received response
	public void receive(ByteBuffer response);

	//callback used on success
	public void receiveOK();

	//callback used on error
	public void receiveError();
}
