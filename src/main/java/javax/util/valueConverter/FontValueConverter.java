package javax.util.valueConverter;

import java.awt.Font;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} font
 * values.
 * <P>
 * The font value supplied to {@link #toString(Object)} is used to generate a string and {@link #parseString(String)}
 * uses {@link Font#decode(String)}.
 * 
 * 
 * @see ValueConverter
 */
public class FontValueConverter implements ValueConverter<Font> {

    @Override
    public Font parseString(String fontSpec) {
        // Font.decode reads name-STYLE-size, so encode must emit that same shape, e.g.
        // "Dialog-BOLDITALIC-12".
        return Font.decode(fontSpec);
    }

    @Override
    public String toString(Font font) {
        return encode(font);
    }

    /**
     * Encode the font into a string.
     * 
     * @param font
     * The font to encode.
     * @return The font encoded into a string.
     */
    private String encode(Font font) {
        final StringBuilder builder = new StringBuilder();
        builder.append(font.getName());
        builder.append("-");
        // PLAIN is set only when neither bold nor italic is, so exactly one of PLAIN, BOLD, ITALIC
        // or BOLDITALIC is written.
        if (font.isPlain()) {
            builder.append("PLAIN");
        }
        if (font.isBold()) {
            builder.append("BOLD");
        }
        if (font.isItalic()) {
            builder.append("ITALIC");
        }
        builder.append("-");
        // getSize is the integer point size; a fractional size is not kept.
        builder.append(font.getSize());

        return builder.toString();
    }
}
