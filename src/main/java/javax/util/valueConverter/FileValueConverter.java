package javax.util.valueConverter;

import java.io.File;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} file
 * values.
 * <P>
 * The file object supplied to {@link #toString(Object)} is {@link File#toString() toString()}ed to return a string
 * value. {@link #parseString(String)} uses {@link File#File(java.lang.String)}.
 * <P>
 * Files do not need to exist on disk by using this value converter.
 * 
 * 
 * @see ValueConverter
 */
public class FileValueConverter implements ValueConverter<File> {

    @Override
    public File parseString(String pathname) {
        // No file system access happens here, so a path to a missing file still parses; relative
        // paths stay relative.
        return new File(pathname);
    }

    @Override
    public String toString(File value) {
        return value.toString();
    }

}
