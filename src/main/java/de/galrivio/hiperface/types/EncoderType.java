package de.galrivio.hiperface.types;

import java.util.regex.Pattern;

/**
 * Type Code patterns for the SICK Hiperface Encoders.
 */
public enum EncoderType {

    AFX60A("AF[MS]60[AIR]-.{2}[MPZ].{7}|AFM60[AIR]-.{2}[KS].{7}"),

    AFX60B("AF[MS]60B-.{2}[MPZ].{7}|AFM60B-.{2}[KS].{7}"),

    AFM60A_SSI_INC("AFM60[AIR]-.{2}[LRT].{7}"),

    AFM60B_SSI_INC("AFM60B-.{2}[LRT].{7}"),

    AHX36("AH[MS]36A-.{2}P.{7}"),

    DFS60A("DFS[56][05]A-.{2}[PMZUVW].{6}"),

    DFS60B("DFS[56][05]B-.{2}[PMZUVW].{6}"),

    DFS60I("DFS[56][05]I-.{2}[PMZUVW].{6}"),

    DFS60R("DFS[56][05]R-.{2}[PMZUVW].{6}"),

    DFS2X("DFS2.A-.{2}P.{8}"),

    DFV("DFV60[AIR]-.{2}[PMZUVW].{6}"),

    VFS60A("VFS60A-.{2}P.{6}"),

    /**
     * Unknown type code.
     */
    UNKNOWN(".*");


    private Pattern m_pattern;


    /**
     * Initializes the instance and parses the given pattern String.
     *
     * @param regex
     *      the regex pattern
     */
    EncoderType(final String regex) {
        m_pattern = Pattern.compile(regex);
    }


    /**
     * Returns the pattern assigned to this instance.
     *
     * @return the assigned pattern
     */
    private Pattern getPattern() {
        return m_pattern;
    }


    /**
     * Determines the EncoderType matching the given type string.
     *
     * @param typeString
     *      the type string as received from the hiperface slave
     * @return the first matching enum entry
     */
    public static EncoderType fromTypeString(final String typeString) {
        // UNKNOWN doubles as the fallback. Its pattern ".*" matches any string, so it must stay
        // declared last or it would shadow every other type.
        EncoderType result = EncoderType.UNKNOWN;
        for (final EncoderType t : EncoderType.values()) {
            // matches() requires the whole string to fit, so trailing extra characters mean no
            // match. Where patterns overlap, declaration order decides and the first fit wins. A
            // null typeString throws NullPointerException.
            if (t.getPattern().matcher(typeString).matches()) {
                result = t;
                break;
            }
        }
        return result;
    }
}
