package javax.util.valueConverter;

import java.awt.Color;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} color
 * values.
 * <P>
 * The color value supplied to {@link #toString(Object)} is encoded to an integer value as an unsigned 32 bit value.
 * Bits 24 through 31 are ignored; bits 16 through 23 encode the red value of the color; bits 8 through 15 encode the
 * green value of the color; and bits 0 through 7 encode the blue value of the color.
 * {@link #parseString(String)} interprets the passed value as a 32 bit {@code Integer} and decodes the integer as three
 * 8-bit values where bits 0 through 7 are blue; bits 8 through 15 are green, and bits 16 through 23 are red. Bits 24
 * through 31 are ignored.
 * 
 * 
 * @see ValueConverter
 */
public class ColorValueConverter implements ValueConverter<java.awt.Color> {

    /**
     * Return the color decoded from the passed value.
     * 
     * @see java.awt.Color#decode(String)
     */
    @Override
    public Color parseString(String value) {
        // Color.decode goes through Integer.decode, so "0xff0080", "#ff0080" and decimal
        // "16711808" all give the same opaque color.
        return Color.decode(value);
    }

    @Override
    public String toString(Color color) {
        // Alpha is dropped; red 255, green 0, blue 128 packs to 0xff0080.
        final int rgb = (
                        ((color.getRed() & 0xFF) << 16) |
                        ((color.getGreen() & 0xFF) << 8) |
                        ((color.getBlue() & 0xFF)));
        // Leading zeros are not padded, so pure blue prints as "0xff", which still decodes to the
        // same value.
        return String.format("0x%s", Integer.toHexString(rgb));
    }

}
