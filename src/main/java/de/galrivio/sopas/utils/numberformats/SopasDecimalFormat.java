/*
 * Rounds each finite double with BigDecimal at a chosen rounding mode and then lets DecimalFormat
 * format the rounded value. For plain patterns the rounding scale is the maximum fraction digits.
 * For exponential patterns the number is formatted once to read its exponent, and the scale is
 * shifted by it, so rounding acts on the shown mantissa digits.
 */
package de.galrivio.sopas.utils.numberformats;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;

/**
 * <p>Special implementation of <code>java.text.DecimalFormat</code> which rounds a number with a
 * configurable rounding mode before formatting it. Exponential patterns are taken into account.</p>
 */
public class SopasDecimalFormat extends DecimalFormat {
	
	/** This rounding mode is used if no rounding-mode is specified.*/
	public static final int 	DEFAULT_ROUNDING_MODE = BigDecimal.ROUND_HALF_UP;
	
	/**
	 * Matched against the upper-cased pattern, so a lowercase "e" also counts as exponential.
	 */
	private static final String EXPONENTIAL_PATTERN_IDENTIFIER = "E";
    
    private final int m_roundingMode;

    
    //////////////////////////////////////public/////////////////////////////////////////////////////
    
    
    public SopasDecimalFormat() {
        m_roundingMode = DEFAULT_ROUNDING_MODE;
    }
    
    public SopasDecimalFormat(String pattern) {
        super(pattern);
        m_roundingMode = DEFAULT_ROUNDING_MODE;
    }
    
    /**
     * Used this constructor to specify the appropriate rounding mode.
     * @param pattern the format pattern
     * @param roundingMode the <code>BigDecimal</code> rounding mode
     */
    public SopasDecimalFormat(String pattern, int roundingMode) {
        super(pattern);
        m_roundingMode = roundingMode;
    }

    @Override
    public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
        // NaN and infinities have no BigDecimal form, so they skip rounding.
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return super.format(number, result, fieldPosition);
        }
        final int numberOfDecimalDigits;
        if (!super.toPattern().toUpperCase().contains(EXPONENTIAL_PATTERN_IDENTIFIER)) {
            numberOfDecimalDigits = getMaximumFractionDigits();
        } else {
            // First pass only to locate the exponent field; the minus sign sits just before that
            // field, not inside it.
            final FieldPosition exponentPosition = new FieldPosition(NumberFormat.Field.EXPONENT);
            final String str = super.format(number, new StringBuffer(), exponentPosition)
                                    .toString();
            final int begin = exponentPosition.getBeginIndex();
            final int end = exponentPosition.getEndIndex();
            if (end > begin) {
                final String exponentString = str.substring(begin, end);
                int exponent = Integer.parseInt(exponentString);
                if (begin > 0 && str.charAt(begin - 1) == getDecimalFormatSymbols().getMinusSign()) {
                    exponent = -exponent;
                }
                // Example with pattern "0.00E0": 12345 shows exponent 4, so the scale is 2-4 = -2
                // and it rounds to 12300; 0.0012345 shows exponent -3, so the scale is 5 and it
                // gives 0.00123.
                numberOfDecimalDigits = getMaximumFractionDigits() - exponent;
            } else {
                numberOfDecimalDigits = getMaximumFractionDigits();
            }
        }
        // Uses the exact binary value of the double, so 2.675 (stored just below) rounds HALF_UP
        // to 2.67.
        final BigDecimal bigDecimal = new BigDecimal(number);
        final BigDecimal rounded = bigDecimal.setScale(numberOfDecimalDigits, m_roundingMode);
        return super.format(rounded.doubleValue(), result, fieldPosition);
    }
    
    @Override
    public String toString() {
        return super.toPattern();
    }
    
    @Override
    public int hashCode() {
        // Mixes in the rounding mode so that formats equal by equals() also hash alike.
        return super.hashCode() * 31 + m_roundingMode;
    }
    
    @Override
    public boolean equals(final Object o) {
        return super.equals(o) && m_roundingMode == ((SopasDecimalFormat) o).m_roundingMode;
    }

}
