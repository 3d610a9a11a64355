/*
 * Turns CID files and SDD packages into IDeviceDescription lists. A CID is read through
 * Util.createDeviceFromStream, optionally with conditions from a separate definition file. It is
 * split into one JaxbDeviceDescription per accepted variant, each with a VariantFilter holding
 * that variant's position, or -1 for a device without variants. An SDD is opened as a class path
 * through a URLClassLoader: its Package.xml lists the devices, and each accepted device's
 * encrypted UDD is read and described with no conditions and the loader as class loader. Every
 * stream opened here is closed before the method returns or throws.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.scl.DescriptionParser;
import de.galrivio.sopas.scl.DeviceDescriptionFilter;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.udd.jaxb.cid.Device;
import de.galrivio.sopas.udd.jaxb.cid.Device.StandardsInfo.Variants.Variant;
import de.galrivio.sopas.udd.jaxb.cid.TDeviceInfo;
import de.galrivio.sopas.udd.jaxb.conditions.Conditions;
import de.galrivio.sopas.udd.jaxb.sddpackage.DeviceInfo;
import de.galrivio.sopas.udd.jaxb.sddpackage.JarDescription;
import de.galrivio.sopas.udd.jaxb.sddpackage.Prop;
import de.galrivio.sopas.utils.Safely;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads CID files and SDD packages into device descriptions, one for each device variant the
 * description holds.
 */
public class JaxbDescriptionParser extends DescriptionParser
{
    /** Ident of the package property that names the encrypted UDD of a device in an SDD. */
    private static final String UDD_PROPERTY = "sUDD.xml";

    public JaxbDescriptionParser()
    {
    }

    /**
     * @param cidFile the CID.
     * @param isEncrypted whether the CID is encrypted.
     * @return one description a variant of the CID, or one for the device when it has no variants.
     */
    @Override
    public List< IDeviceDescription > parseFromCID( final URL cidFile, final boolean isEncrypted ) throws IOException
    {
        // No definition file, class loader or filter is given, so no conditions are read and every
        // variant is kept.
        return parseFromCID( cidFile, isEncrypted, null, null, null );
    }

    /**
     * The conditions are read from definitionFile when it is given, their classes loaded by
     * classLoader; only the variants the filter accepts are kept (all when it is null).
     */
    @Override
    public List< IDeviceDescription > parseFromCID( final URL cidFile, final boolean isEncrypted,
            final URL definitionFile, final ClassLoader classLoader, final DeviceDescriptionFilter variantFilterLookup )
            throws IOException
    {
        Conditions conditions = null;
        // The definition file is read and its stream closed before the CID is opened, so a failure
        // here leaves no CID stream open.
        if ( definitionFile != null )
        {
            final InputStream is = definitionFile.openStream();
            try
            {
                conditions = Util.createConditionsFromStream( is );
            }
            finally
            {
                Safely.close( is );
            }
        }
        // readDevice closes the CID stream whether or not parsing succeeds.
        return createDescriptions( readDevice( cidFile.openStream(), isEncrypted ), conditions, classLoader,
                variantFilterLookup );
    }

    @Override
    public List< IDeviceDescription > parseFromSDD( final URL sddFile ) throws IOException
    {
        return parseFromSDD( sddFile, null );
    }

    /**
     * Reads the Package.xml of the SDD and, for each device it lists, the encrypted UDD its
     * "sUDD.xml" property names.
     */
    @Override
    public List< IDeviceDescription > parseFromSDD( final URL sddFile, final DeviceDescriptionFilter variantFilterLookup )
            throws IOException
    {
        // The SDD is addressed as a class path entry with this class's loader as parent. Every
        // description built below keeps the loader, so it stays open after this call.
        final URLClassLoader loader = new URLClassLoader( new URL[] { sddFile }, getClass().getClassLoader() );
        final JarDescription jarDescription;
        // Package.xml is fully read and closed before any UDD is opened.
        final InputStream is = openResource( loader, "Package.xml" );
        try
        {
            jarDescription = Util.createJarDescriptionFromStream( is );
        }
        finally
        {
            Safely.close( is );
        }
        final List< IDeviceDescription > result = new ArrayList<>();
        for ( final de.galrivio.sopas.udd.jaxb.sddpackage.Device device : jarDescription.getDevice() )
        {
            final DeviceInfo info = device.getIdent().getDeviceInfo();
            final IDeviceIdent ident = new DeviceIdent( info.getName(), info.getVersion() );
            // The filter runs on the package's name and version before the UDD is read, so a
            // rejected device's UDD is never opened.
            if ( variantFilterLookup != null && !variantFilterLookup.accept( ident ) )
            {
                continue;
            }
            String udd = null;
            // The loop does not stop at a match, so with two sUDD.xml properties the last one's
            // value is used.
            for ( final Prop prop : device.getProperties().getProp() )
            {
                if ( UDD_PROPERTY.equals( prop.getIdent() ) )
                {
                    udd = prop.getValue();
                }
            }
            // A device without the UDD property fails the whole SDD with an IOException;
            // descriptions already built are discarded.
            if ( udd == null )
            {
                throw new IOException( "No UDD for " + ident + " in " + sddFile );
            }
            // UDDs inside an SDD are always read as encrypted.
            final Device jaxbDevice = readDevice( openResource( loader, udd ), true );
            // SDD descriptions get no conditions; the loader serves as their class loader.
            result.add( new JaxbDeviceDescription( jaxbDevice, ident, null, loader ) );
        }
        return result;
    }

    private static InputStream openResource( final URLClassLoader loader, final String name ) throws IOException
    {
        // findResource looks only in the loader's own URL, the SDD, not in the parent, so a
        // Package.xml elsewhere on the class path is not picked up. getURLs()[0] is that SDD URL
        // in the message.
        final URL url = loader.findResource( name );
        if ( url == null )
        {
            throw new IOException( "Missing " + name + " in " + loader.getURLs()[0] );
        }
        return url.openStream();
    }

    /** Reads the device from the stream and closes it. */
    private static Device readDevice( final InputStream is, final boolean isEncrypted ) throws IOException
    {
        try
        {
            return Util.createDeviceFromStream( is, isEncrypted );
        }
        finally
        {
            Safely.close( is );
        }
    }

    /**
     * With a Variants section, each accepted variant gets its own description, the VariantFilter
     * index being its position in the full list: for variants A, B, C and a filter accepting only
     * C, one description with index 2 results. The return also happens when that section lists no
     * variants, giving an empty list.
     */
    private static List< IDeviceDescription > createDescriptions( final Device device, final Conditions conditions,
            final ClassLoader classLoader, final DeviceDescriptionFilter filter )
    {
        final List< IDeviceDescription > result = new ArrayList<>();
        final Device.StandardsInfo standardsInfo = device.getStandardsInfo();
        if ( standardsInfo != null && standardsInfo.getVariants() != null )
        {
            final List< Variant > variants = standardsInfo.getVariants().getVariant();
            for ( int i = 0; i < variants.size(); i++ )
            {
                final Variant.DeviceIdent variantIdent = variants.get( i ).getDeviceIdent();
                final IDeviceIdent ident = new DeviceIdent( variantIdent.getName(), variantIdent.getVersion() );
                if ( filter == null || filter.accept( ident ) )
                {
                    result.add( new JaxbDeviceDescription( device, ident, conditions, classLoader,
                            new JaxbDeviceDescription.VariantFilter( i ) ) );
                }
            }
            return result;
        }
        // Without variants the ident comes from DeviceInfo, or has empty name and version when
        // StandardsInfo or DeviceInfo is missing; -1 marks the single description as having no
        // variant.
        final TDeviceInfo info = standardsInfo != null ? standardsInfo.getDeviceInfo() : null;
        final IDeviceIdent ident = info != null ? new DeviceIdent( info.getName(), info.getVersion() )
                : new DeviceIdent( "", "" );
        if ( filter == null || filter.accept( ident ) )
        {
            result.add( new JaxbDeviceDescription( device, ident, conditions, classLoader,
                    new JaxbDeviceDescription.VariantFilter( -1 ) ) );
        }
        return result;
    }
}
