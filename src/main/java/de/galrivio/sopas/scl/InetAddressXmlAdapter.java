package de.galrivio.sopas.scl;

import java.net.InetAddress;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes an IP address as its text form into settings XML and resolves it when read back.
 */
public class InetAddressXmlAdapter extends XmlAdapter<String, InetAddress>
{
	@Override
	public InetAddress unmarshal( final String address ) throws Exception
	{
		return InetAddress.getByName( address );
	}

	@Override
	public String marshal( final InetAddress address ) throws Exception
	{
		return address.getHostAddress();
	}
}
