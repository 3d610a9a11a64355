package de.galrivio.sopas.serializer.trafo;

import java.nio.charset.Charset;

/**
 * The string encodings the device descriptions name.
 */
public final class Constants {

    public static final Charset ISO_8859_15 = Charset.forName("ISO-8859-15");

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /** The encoding of strings without an encoding of their own, as StringType uses it. */
    public static final Charset DEFAULT_CHARSET = ISO_8859_15;

    private Constants() {
    }
}
