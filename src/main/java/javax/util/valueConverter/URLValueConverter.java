package javax.util.valueConverter;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} URL
 * values.
 * <P>
 * The {@code URL} object supplied to {@link #toString(Object)} is {@link URL#toString() toString()}ed to return a
 * value. {@link #parseString(String)} uses {@link URL#URL(java.lang.String)}.
 * 
 * 
 * @see ValueConverter
 */
public class URLValueConverter implements ValueConverter<URL> {

    @Override
    public URL parseString(String url) throws ValueConverterException {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            // Only this checked failure is wrapped, with the cause kept attached.
            throw new ValueConverterException(e, ValueConverterManager.class, "parseString.invalidURLValue", url);
        }
    }

    @Override
    public String toString(URL value) {
        return value.toString();
    }
}
