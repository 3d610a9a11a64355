package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.util.Collection;

/**
 * Creates the type system view of the variables, methods, events and files of a CID. Each create
 * method returns null when the CID holds no element of that name for the variant.
 */
interface IAdapterFactory
{
    IVariableType createVariableAdapter( String name, IVariantFilter filter );

    IMethodInType createMethodAdapter( String name, IVariantFilter filter );

    IEventOutType createEventAdapter( String name, IVariantFilter filter );

    IFileType createFileAdapter( String name, IVariantFilter filter );

    Collection< String > listVariables( IVariantFilter filter );

    Collection< String > listMethods( IVariantFilter filter );

    Collection< String > listEvents( IVariantFilter filter );

    Collection< String > listFiles( IVariantFilter filter );
}
