/*
 * Turns the package's XML argument lists into typed values and hands out bean instances and bean
 * configurations built from them. initializeArgumentList unmarshals the XML with JAXB and converts
 * each arg through buildValue into an ArgumentList kept in m_argumentLists. createBean and
 * createBeanConfiguration first resolve the id through the driver's alias table. They then merge
 * the matching list with its parent list, the part of the id before the first dot. Arguments only
 * exist after initializeArgumentList has run; before that every lookup yields an empty map.
 */
package de.galrivio.sopas.zero.apiimpl;

import de.galrivio.sopas.zero.api.IZABean;
import de.galrivio.sopas.zero.api.IZABeanConfiguration;
import de.galrivio.sopas.zero.api.ZAException;
import de.galrivio.sopas.zero.apiimpl.xmlbeanargs.BeanArguments;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

class BeanManager {

    private static final Logger LOG = Logger.getLogger( BeanManager.class.getName());



    /** The driver object of this package. */
    protected final ZAResourceDriver m_driver;

    private final ClassLoader m_loader;
    /**
     * Source of the values for arguments of type "genRef", looked up by the arg's value string;
     * when this map is null such arguments become null.
     */
    private Map<String, Object> m_genRefMap;
    /**
     * Filled in XML order by initializeArgumentList; lookups take the first list whose id matches,
     * so a later list with a duplicate id is never used.
     */
    private final List<ArgumentList> m_argumentLists;
    private final Unmarshaller m_unmarschaller;


    /**
     * A JAXB setup failure is rethrown as an unchecked RuntimeException rather than as the
     * declared ZAException or JAXBException.
     */
    BeanManager( ZAResourceDriver driver, ClassLoader loader,
        Map<String, Object> genRefMap) throws ZAException, JAXBException {
        m_driver = driver;
        m_loader = loader;
        m_genRefMap = genRefMap;
        m_argumentLists = new ArrayList<ArgumentList>();

        final JAXBContext jaxbContext;
        try {
            jaxbContext = JAXBContext.newInstance(new Class[]{ BeanArguments.class });
            m_unmarschaller = jaxbContext.createUnmarshaller();
        }
        catch ( final JAXBException e ) {
            throw new RuntimeException( "Unable to create Unmarshaller", e );
        }
    }

    /**
     * Reads the bean arguments from the given stream and stores them in the
     * runtime structure.
     *
     * @param is the input stream
     * @throws ZAException the this beans exception
     * @throws JAXBException the java (un)marshalling exception
     */
    void initializeArgumentList( InputStream is ) throws ZAException, JAXBException {
        final BeanArguments beanArguments = (BeanArguments)m_unmarschaller.unmarshal( is );
        final List<BeanArguments.ArgList> arglist = beanArguments.getArgList();

        for ( final BeanArguments.ArgList al : arglist ) {
            final ArgumentList argList = new ArgumentList( al.getId());

            // A single bad argument does not abort the list: for example type "int" with value
            // "abc" throws NumberFormatException, which is logged, and only that argument is left
            // out.
            for ( final BeanArguments.ArgList.Arg argument : al.getArg()) {
                try {
                    final Object value = buildValue( argument.getType(), argument.getValue());
                    argList.addArgument( argument.getId(), value );
                }
                catch ( final Exception e ) {
                    LOG.log( Level.WARNING, "Failed to create bean argument value", e );
                }
            }
            // The list is stored even when some or all of its arguments failed to convert.
            m_argumentLists.add( argList );
        }
    }

    /**
     * Builds the value object depending on the type and the String value.
     *
     * @param type current value type
     * @param value current value
     * @return the created object
     */
    private Object buildValue( String type, String value ) {
        // Dispatches on the exact, case-sensitive type string. For example ("int", "42") gives
        // Integer 42, and ("bool", null) gives false. A null value for the numeric types throws,
        // which initializeArgumentList catches. An unknown type is logged and yields null, which
        // is then stored as the argument's value.
        if ( "bool".equals( type )) {
            return Boolean.valueOf( value );
        }
        else if ( "byte".equals( type )) {
            return new Byte( Byte.parseByte( value ));
        }
        else if ( "short".equals( type )) {
            return new Short( Short.parseShort( value ));
        }
        else if ( "int".equals( type )) {
            return new Integer( Integer.parseInt( value ));
        }
        else if ( "long".equals( type )) {
            return new Long( Long.parseLong( value ));
        }
        else if ( "float".equals( type )) {
            return new Float( Float.parseFloat( value ));
        }
        else if ( "double".equals( type )) {
            return new Double( Double.parseDouble( value ));
        }
        else if ( "string".equals( type )) {
            // A missing value for a "string" argument becomes the empty string rather than null.
            return ( value != null ) ? value : "";
        }
        else if ( "textRef".equals( type )) {
            // The three reference types resolve the value as a key through the resource driver, so
            // their result depends on the package's text, image and bean resources.
            return m_driver.getString( value );
        }
        else if ( "imgRef".equals( type )) {
            return m_driver.getImage( value );
        }
        else if ( "beanRef".equals( type )) {
            return m_driver.getBean( value );
        }
        else if ( "genRef".equals( type )) {
            final Map<String, Object> argMap = m_genRefMap;

            if ( argMap == null ) {
                LOG.log( Level.SEVERE, "Arguments Map missing for generated Arguments." );
                return null;
            }
            return argMap.get( value );
        }
        else {
            LOG.log( Level.SEVERE, "Could not build the argument for type={0} and value={1}", new Object[]{type, value} );
            return null;
        }
    }

    /**
     * Returns null when the driver has no class name for the bean; the arguments are looked up
     * with the unresolved id, because getArguments does its own alias resolution.
     */
    IZABean createBean( String id ) {
        final Object bean = getBean( id );
        return ( bean != null ) ? new Bean( id, bean, getArguments( id )) : null;
    }

    IZABeanConfiguration createBeanConfiguration( String id ) {
        // The resolved name keeps any dot suffix of the alias, unlike resolveBeanName, which cuts
        // the id at the first dot.
        return new BeanConfiguration( id, resolveAliasKey( id ), getArguments( id ));
    }

    /**
     * Builds a fresh map on each call, so callers never share or alter the stored ArgumentList
     * maps. A null id is logged and yields null.
     */
    private Map<String, Object> getArguments( String argListId ) {
        String parentId = null;
        final Map<String, Object> arguments;
        final String aliasId;

        if ( argListId == null ) {
            LOG.log( Level.SEVERE, "Missing argListId." );
            return null;
        }
        else {
            aliasId = resolveAliasKey( argListId );
            arguments = new HashMap<String, Object>();

            // Collect arguments from current id
            for ( final ArgumentList argList : m_argumentLists ) {
                if ( argList.getId().equals( aliasId )) {
                    arguments.putAll( argList.getArguments());
                    break;
                }
            }
        }
        // Collect arguments from parent id
        int dotIndex = aliasId.indexOf( '.' );

        // Only a dot after the first character marks a parent. For example "beanMain.sub" has
        // parent "beanMain", while ".sub" and "beanMain" have none.
        if ( dotIndex > 0 ) {
            parentId = aliasId.substring( 0, dotIndex );
        }
        if ( parentId == null ) { // No parent id
            return arguments;
        }
        else {
            for ( final ArgumentList argList : m_argumentLists ) {
                if ( argList.getId().equals( parentId )) {
                    // Parent values are copied first and then overwritten by the child's, so the
                    // child wins on shared ids. For example parent {A=1,B=2} and child {B=3} give
                    // {A=1,B=3}.
                    final Map<String, Object> merged = new HashMap<String, Object>( argList.getArguments());
                    merged.putAll( arguments );
                    arguments.putAll( merged );
                    break;
                }
            }
        }
        return arguments;
    }

    /**
     * Instantiates the class through the package's ClassLoader. This needs an accessible
     * no-argument constructor, and any loading or instantiation error is rethrown as
     * MissingResourceException carrying the class name and key.
     */
    private Object getBean( String key ) throws MissingResourceException {
        final String beanName = resolveBeanName( key );
        final String className = m_driver.getBeanClassName( beanName );

        if ( className != null ) {
            try {
                // Slash-separated names such as "a/b/C" are converted to the dotted binary form
                // that loadClass expects.
                return m_loader.loadClass( className.replace( '/', '.' )).newInstance();
            }
            catch ( final Exception e ) {
                LOG.log( Level.SEVERE, "Error loading class:", e );
                throw new MissingResourceException( e.getMessage(), className, key );
            }
        }
        else {
            return null;
        }
    }

    /**
     * The bean class is looked up by the part before the first dot, so "beanMain.sub" and
     * "beanMain" load the same class.
     */
    private String resolveBeanName( String key ) {
        final String bean = resolveAliasKey( key );
        final int dotIndex = bean.indexOf( '.' );

        return ( dotIndex > 0 ) ? bean.substring( 0, dotIndex ) : bean;
    }

    /**
     * The driver signals a missing alias with MissingResourceException, in which case the key
     * itself is used unchanged.
     */
    private String resolveAliasKey( String key ) {
        try {
            key = m_driver.getBeanAlias( key );
        }
        catch ( final MissingResourceException e ) {
            // No alias defined, keep the key
        }
        return key;
    }




    /** Private implementation of IZABeanConfiguration. */
    private static class BeanConfiguration implements IZABeanConfiguration {

        private final String m_name;
        private final String m_resolvedName;
        private final Map<String, Object> m_args;


        private BeanConfiguration( String key, String resolvedKey, Map<String, Object> args ) {
            m_name = key;
            m_resolvedName = resolvedKey;
            m_args = args;
        }


        @Override
        public String getName() {
            return m_name;
        }

        @Override
        public String getResolvedBeanName() {
            return m_resolvedName;
        }

        @Override
        public Map<String, Object> getArguments() {
            return m_args;
        }
    }

    /** Private implementation of IZABean. */
    private static class Bean implements IZABean {
        /**
         * Each instance gets its own argument map from getArguments, so changes through
         * getArguments() affect only this bean.
         */
        private final String m_name;
        private final Object m_bean;
        private final Map<String,Object> m_args;

        private Bean( String key, Object bean, Map<String,Object> args ) {
            m_name = key;
            m_bean = bean;
            m_args = args;
        }

        @Override
        public String getName() {
            return m_name;
        }
        @Override
        public Object getBeanInstance() {
            return m_bean;
        }
        @Override
        public Map<String,Object> getArguments() {
            return m_args;
        }
    }
}
