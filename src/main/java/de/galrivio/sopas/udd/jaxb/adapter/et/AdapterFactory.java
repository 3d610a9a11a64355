/*
 * Builds the type system views of one CID's variables, methods, events and files on request. Each
 * lookup resolves a name under a variant filter through Util.getCIDElement and wraps the matching
 * JAXB element. Types come from one TypeElementFactory made at construction over the CID's
 * UserTypes. The variable, method and parameter adapters receive this factory as their last
 * argument. The list methods only delegate to Util for the same CID.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.serializer.defvalue.ParseException;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.typesystem.staticimpl.EventOutType;
import de.galrivio.sopas.typesystem.staticimpl.FileType;
import de.galrivio.sopas.udd.jaxb.cid.TCID;
import de.galrivio.sopas.udd.jaxb.cid.TEventOut;
import de.galrivio.sopas.udd.jaxb.cid.TFile;
import de.galrivio.sopas.udd.jaxb.cid.TMethodIn;
import de.galrivio.sopas.udd.jaxb.cid.TTypeDefinition;
import de.galrivio.sopas.udd.jaxb.cid.TUserTypeReference;
import de.galrivio.sopas.udd.jaxb.cid.TVariable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Creates the adapters of one CID. The types are built by a {@link TypeElementFactory} over the
 * CID's UserTypes, so they are the type system's static implementation classes.
 */
final class AdapterFactory implements IAdapterFactory
{
    /**
     * The CID every lookup and listing of this factory searches.
     */
    private final TCID m_cid;
    /**
     * Shared by all type creation of this factory, so every adapter's types are built over the
     * same UserTypes list.
     */
    private final TypeElementFactory m_typeElementFactory;

    AdapterFactory( final TCID cid )
    {
        m_cid = cid;
        // A CID without a UserTypes section gives an empty list, so the TypeElementFactory is
        // never built over null.
        final List< TTypeDefinition > userTypes = cid.getUserTypes() == null
                ? Collections.< TTypeDefinition >emptyList() : cid.getUserTypes().getTypeDefinition();
        m_typeElementFactory = new TypeElementFactory( userTypes );
    }

    /**
     * @param jaxbType a TBasicType, TArray, TStruct or TUserTypeReference of the CID.
     * @return the type element.
     * @throws IllegalArgumentException if a default, minimum or maximum value of the type does not parse.
     */
    ITypeElement createTypeElement( final Object jaxbType )
    {
        try
        {
            return m_typeElementFactory.createTypeElement( jaxbType );
        }
        catch ( final ParseException e )
        {
            // ParseException is checked; rethrowing it as IllegalArgumentException with message
            // and cause kept lets callers without a throws clause use this method.
            throw new IllegalArgumentException( e.getMessage(), e );
        }
    }

    ITypeElement getUserType( final TUserTypeReference reference )
    {
        // A user type reference goes to the same factory as any other JAXB type, the factory built
        // over the UserTypes.
        return createTypeElement( reference );
    }

    /**
     * A vector variable is reached only through the names of its elements, the variable's name with
     * the element index appended as {@link Util#appendVectorIndex(String, int)} does it.
     */
    @Override
    public IVariableType createVariableAdapter( final String name, final IVariantFilter filter )
    {
        Util.CIDElement element = Util.getCIDElement( m_cid, name, filter );
        // instanceof is also false when no element was found, so only an exact variable name takes
        // this branch. A vector variable named directly yields null, since only its element names
        // reach it.
        if ( element.m_cidElement instanceof TVariable )
        {
            final TVariable variable = (TVariable)element.m_cidElement;
            return variable.getVector() == null ? new VariableAdapter( variable, element.m_fullName, this ) : null;
        }
        // Otherwise the name is tried as base name, underscore and index, split at the last
        // underscore. No underscore (-1) or one in first place (0) leaves no base name, so null.
        final int separator = name.lastIndexOf( '_' );
        if ( separator <= 0 )
        {
            return null;
        }
        final String baseName = name.substring( 0, separator );
        element = Util.getCIDElement( m_cid, baseName, filter );
        if ( !( element.m_cidElement instanceof TVariable ) || ( (TVariable)element.m_cidElement ).getVector() == null )
        {
            return null;
        }
        final TVariable variable = (TVariable)element.m_cidElement;
        final int index;
        try
        {
            // The index is hexadecimal: for "Speed_1A" the base is "Speed" and the index 26. A
            // suffix that is not hex returns null.
            index = Integer.parseInt( name.substring( separator + 1 ), 16 );
        }
        catch ( final NumberFormatException e )
        {
            return null;
        }
        // The index must lie in 0 to vector length - 1, the length read as decimal: with Vector
        // "32", index 26 passes and "Speed_20" (32) fails. A parsed "-1" is caught by the lower
        // bound. Rebuilding the name and comparing accepts only the one spelling appendVectorIndex
        // makes, so another hex form of the same index returns null.
        if ( index < 0 || index >= Integer.parseInt( variable.getVector() )
                || !Util.appendVectorIndex( baseName, index ).equals( name ) )
        {
            return null;
        }
        // The element's full name is the base variable's full name with the same index appended.
        return new VectorVariableAdapter( variable, Util.appendVectorIndex( element.m_fullName, index ), index, this );
    }

    @Override
    public IMethodInType createMethodAdapter( final String name, final IVariantFilter filter )
    {
        final Util.CIDElement element = Util.getCIDElement( m_cid, name, filter );
        // Anything but a TMethodIn under that name, including no element at all, gives null.
        return element.m_cidElement instanceof TMethodIn
                ? new MethodAdapter( (TMethodIn)element.m_cidElement, element.m_fullName, this ) : null;
    }

    @Override
    public IEventOutType createEventAdapter( final String name, final IVariantFilter filter )
    {
        final Util.CIDElement element = Util.getCIDElement( m_cid, name, filter );
        if ( !( element.m_cidElement instanceof TEventOut ) )
        {
            return null;
        }
        final TEventOut event = (TEventOut)element.m_cidElement;
        // A missing SEIdx becomes -1; otherwise the text is parsed by Util.parseSopasInteger.
        final int eventIndex = event.getSEIdx() == null ? -1 : Util.parseSopasInteger( event.getSEIdx() );
        // An event without a parameter is built with a null parameter.
        return new EventOutType.Builder( event.getName(), eventIndex ).communicationName( event.getCommunicationName() )
                .parameter( event.getParameter() != null ? new ParameterType( event.getParameter(), this ) : null )
                .build();
    }

    @Override
    public IFileType createFileAdapter( final String name, final IVariantFilter filter )
    {
        final Util.CIDElement element = Util.getCIDElement( m_cid, name, filter );
        if ( !( element.m_cidElement instanceof TFile ) )
        {
            return null;
        }
        final TFile file = (TFile)element.m_cidElement;
        // The file's full name comes from the lookup, not from the TFile.
        return new FileType.Builder( file.getName(), file.getFileName() ).fullName( element.m_fullName )
                .hashName( file.getHashName() ).number( file.getNumber() )
                .writeAccessRef( Util.valueOf( file.getWriteAccessRef() ) ).build();
    }

    @Override
    public Collection< String > listVariables( final IVariantFilter filter )
    {
        // Each list method passes this CID and the filter straight to Util.
        return Util.listVariables( m_cid, filter );
    }

    @Override
    public Collection< String > listMethods( final IVariantFilter filter )
    {
        return Util.listMethods( m_cid, filter );
    }

    @Override
    public Collection< String > listEvents( final IVariantFilter filter )
    {
        return Util.listEvents( m_cid, filter );
    }

    @Override
    public Collection< String > listFiles( final IVariantFilter filter )
    {
        return Util.listFiles( m_cid, filter );
    }
}
