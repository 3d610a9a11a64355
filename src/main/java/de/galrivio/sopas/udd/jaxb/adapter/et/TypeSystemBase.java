package de.galrivio.sopas.udd.jaxb.adapter.et;

/**
 * Base class for all type system adapter implementations.
 *
 * @see AdapterFactory
 */
abstract class TypeSystemBase
{
    /**
     * Shared factory through which adapters create and resolve further type elements.
     */
    private final AdapterFactory m_factory;

    TypeSystemBase( final AdapterFactory factory )
    {
        m_factory = factory;
    }

    /**
     * Returns the adapter factory of this instance.
     * 
     * @return A type system adapter factory.
     * @see AdapterFactory
     */
    protected final AdapterFactory getAdapterFactory()
    {
        return m_factory;
    }
}
