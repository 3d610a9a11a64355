package javax.util.valueConverter;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} Class
 * objects.
 * <P>
 * The {@code Class} object supplied to {@link #toString(Object)} is {@link Class#getName() name} to return a value.
 * {@link #parseString(String)} uses {@link Class#forName(String)} to return a value.
 * 
 * 
 * @see ValueConverter
 */
public class ClassValueConverter implements ValueConverter<Class<?>> {

    /**
     * Return the class specified through its name.
     * 
     * @see Class#forName(String)
     * @throws ValueConverterException
     * <DIV CLASS="except"> If the class cannot be located.</DIV>
     * @throws LinkageError
     * <DIV CLASS="except"> If the linkage fails.</DIV>
     * @throws ExceptionInInitializerError
     * <DIV CLASS="except"> If the initialization provoked by this method fails.</DIV>
     * @throws SecurityException
     * <DIV CLASS="except"> If a security manager is present and the loadClass() method of the invoking threads
     * classloader denies access to the class.</DIV>
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class parseString(String className) throws ValueConverterException {
        try {
            // Loads and initializes the class through the caller's class loader, so static
            // initializers run here; nested classes need the binary name, e.g.
            // "java.util.Map$Entry".
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Only the checked lookup failure is converted; linkage and initializer errors
            // propagate unchanged.
            throw new ValueConverterException(e, ValueConverterManager.class, "parseString.invalidClassValue",
                            className);
        }
    }

    /**
     * Return the name of the specified class.
     * 
     * @see Class#getName()
     */
    @Override
    public String toString(Class<?> clazz) {
        // For non-primitive classes getName gives the binary name that parseString accepts, so the
        // value round-trips; primitive names such as "int" do not load.
        return clazz.getName();
    }

}
