/*
 * Reads the standard variables of a device and fills a device-info builder with them. All three
 * entry points go through fill and differ only in the builder they use and the address or remote
 * path they attach afterwards. fill reads DeviceIdent, SOPASVersion and SopasInfo first, because
 * the SopasInfo flags decide which optional variables are read and how sub-devices are listed. A
 * DAException from any read that is not optional becomes an IOException, so the caller gets no
 * partly filled info.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.scl.internal.FirmwareDownloadIdent;
import de.galrivio.sopas.scl.internal.SopasInfo;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.util.List;

/**
 * Reads the variables of the standard block (see StandardBlockDescription) from a device and
 * fills a {@link DeviceInfo} with them. The optional variables are only read when SopasInfo says
 * the device has them.
 */
class ColaDeviceInfoReader
{
	IDeviceInfo readDeviceInfo( final IDADevice device, final HubAddress hubAddress ) throws IOException
	{
		final DeviceInfo.Builder builder = new DeviceInfo.Builder();
		fill( builder, device );
		return builder.hubAddress( hubAddress ).build();
	}

	IDeviceInfo readIOLinkDeviceInfo( final IDADevice device, final HubAddress hubAddress, final String boxVersion )
			throws IOException
	{
		final IOLinkDeviceInfo.Builder builder = new IOLinkDeviceInfo.Builder();
		// IOLinkDeviceInfo.Builder is passed where a DeviceInfo.Builder is expected, so it gets
		// exactly the same standard fields before the box version is added.
		fill( builder, device );
		builder.boxVersion( boxVersion ).hubAddress( hubAddress );
		return builder.build();
	}

	IDeviceInfo readDeviceInfo( final Cola2DeviceImpl device, final List<RemotePath> remotePath ) throws IOException
	{
		final DeviceInfo.Builder builder = new DeviceInfo.Builder();
		fill( builder, device );
		return builder.remotePath( remotePath ).build();
	}

	/**
	 * Maps the bit fields of a SopasInfo value onto a {@link SopasInfo}. The OD series layout has
	 * no isSystemCapable flag, which then counts as false.
	 */
	static SopasInfo uploadSopasInfo( final IDANode sopasInfoNode ) throws DAException
	{
		// Only isSystemCapable has a fallback: a missing child gives false. Any other missing flag
		// makes the whole read fail.
		boolean systemCapable;
		try
		{
			systemCapable = sopasInfoNode.getChild( "isSystemCapable" ).getBoolean();
		}
		catch ( final DAInvalidPathException e )
		{
			systemCapable = false;
		}
		// The arguments are positional and unnamed, so their order must match the SopasInfo
		// constructor. SegmentSize and hubFunctionality are passed as choice values; all the
		// others are booleans.
		return new SopasInfo( flag( sopasInfoNode, "CIDUploadSupported" ), flag( sopasInfoNode, "ShortUDDUploadSupported" ),
				flag( sopasInfoNode, "PMDUploadSupported" ), flag( sopasInfoNode, "LocationNameExists" ),
				choice( sopasInfoNode, "SegmentSize" ), flag( sopasInfoNode, "SupportsEventPolling" ),
				flag( sopasInfoNode, "hasProcIndex" ), flag( sopasInfoNode, "CIDChecksumProvided" ),
				flag( sopasInfoNode, "CheckPasswordProvided" ), choice( sopasInfoNode, "hubFunctionality" ),
				flag( sopasInfoNode, "JarUploadSupported" ), flag( sopasInfoNode, "hasFirmwareDownloadAlgorithm" ),
				flag( sopasInfoNode, "SimultaneousMethodsSupport" ), flag( sopasInfoNode, "HashValueSupport" ),
				flag( sopasInfoNode, "HasAdditionalTimeout" ), flag( sopasInfoNode, "BulkTransferSupported" ),
				systemCapable );
	}

	private void fill( final DeviceInfo.Builder builder, final IDADevice device ) throws IOException
	{
		try
		{
			final IDANode ident = read( device, "DeviceIdent" );
			builder.deviceIdent( new DeviceIdent( ident.getChild( "Name" ).getString(), ident.getChild( "Version" )
					.getString() ) );
			builder.sopasVersion( read( device, "SOPASVersion" ) );
			// SopasInfo must be parsed before the optional reads below, because its flags gate
			// them.
			final SopasInfo sopasInfo = uploadSopasInfo( read( device, "SopasInfo" ) );
			builder.sopasInfo( sopasInfo );

			// Serial number and firmware version are not flagged in SopasInfo; devices without them
			// answer with an error, which leaves the field empty.
			builder.serialNumber( readOptionalString( device, "SerialNumber" ) );
			builder.firmwareVersion( readOptionalString( device, "FirmwareVersion" ) );

			// Each optional variable is read only when its flag is set, so a device without it is
			// never asked for it.
			if ( sopasInfo.isLocationNameSupported() )
			{
				builder.locationName( read( device, "LocationName" ).getString() );
			}
			if ( sopasInfo.isFirmwareDownloadIdentProvided() )
			{
				final IDANode algorithm = read( device, "FirmwareDownloadAlgorithm" );
				builder.firmwareDownloadIdent( new FirmwareDownloadIdent( algorithm.getChild( "Name" ).getString(),
						algorithm.getChild( "Version" ).getString() ) );
			}
			if ( sopasInfo.isAdditionalTimeoutProvided() )
			{
				builder.additionalTimeout( read( device, "AdditionalTimeout" ).getNumber().longValue() );
			}
			// The sub-devices come last, because how they are listed depends on the
			// hubFunctionality choice in SopasInfo.
			readSubDevices( builder, device, sopasInfo.getHubFunctionality() );
		}
		catch ( final DAException e )
		{
			throw new IOException( "Can't read standard item", e );
		}
	}

	private void readSubDevices( final DeviceInfo.Builder builder, final IDADevice device, final int hubFunctionality )
			throws DAException
	{
		switch ( hubFunctionality )
		{
			case 1: // subDevicesWithDetails
				for ( final IDANode entry : read( device, "SubDevices" ).getChildren() )
				{
					// Entries whose bEnabled is false are skipped, so their uiAddress is never
					// added.
					if ( entry.getChild( "bEnabled" ).getBoolean() )
					{
						builder.subDevice( entry.getChild( "uiAddress" ).getNumber().intValue() );
					}
				}
				break;
			case 2: // subDevicesWithMaxAddr
				// The addresses are generated rather than read: usiMaxAddress 3 adds sub-devices
				// 1, 2 and 3, while 0 adds none.
				final int max = read( device, "SubDevicesMax" ).getChild( "usiMaxAddress" ).getNumber().intValue();
				for ( int address = 1; address <= max; address++ )
				{
					builder.subDevice( address );
				}
				break;
			case 3: // subDevicesExtended
				// Unlike case 1, every listed usiSubAddress is added, with no enabled check.
				for ( final IDANode entry : read( device, "SubDevicesExt" ).getChild( "Addresses" ).getChildren() )
				{
					builder.subDevice( entry.getChild( "usiSubAddress" ).getNumber().intValue() );
				}
				break;
			// Any unlisted value, including 0, adds no sub-devices.
			default: // noSubDevices
				break;
		}
	}

	private static IDANode read( final IDADevice device, final String name ) throws DAException
	{
		// Each call reads the variable from the device again; nothing is cached here.
		return device.getVariable( name ).read();
	}

	private static String readOptionalString( final IDADevice device, final String name )
	{
		try
		{
			return read( device, name ).getString();
		}
		catch ( final DAException e )
		{
			// Any DAException gives null, which the builder then receives as the field value.
			return null;
		}
	}

	private static boolean flag( final IDANode node, final String name ) throws DAException
	{
		return node.getChild( name ).getBoolean();
	}

	private static int choice( final IDANode node, final String name ) throws DAException
	{
		// Returns the numeric value of the selected choice, for example 2 for a hubFunctionality
		// of subDevicesWithMaxAddr.
		return node.getChild( name ).getChoice().getValue();
	}
}
