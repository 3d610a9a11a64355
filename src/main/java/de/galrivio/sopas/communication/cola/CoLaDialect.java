package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.EnumerationBase;

/**
 * Supported framing and/or serialization dialects.
 */
public final class CoLaDialect extends EnumerationBase {

    /**
     * Identifier for framing and/or serialization of cola A telegrams (ASCII telegrams enclosed by STX &lt;TELEGRAM&gt; ETX)
     */
    public static final CoLaDialect COLA_A = new CoLaDialect("Cola A");
    /**
     * Identifier for framing and/or serialization of cola B telegrams
     */
    public static final CoLaDialect COLA_B = new CoLaDialect("Cola B");
    /**
     * Identifier for framing and/or serialization of any cola telegram.
     */
    public static final CoLaDialect COLA_AB = new CoLaDialect("Cola AB");

    /**
     * Converts an identifier to the corresponding dialect.
     */
    public static CoLaDialect findInstance(String aKey) {
        // Exact, case-sensitive match on the display name, which is also the value CokeMachine
        // reads for FRAMING_DIALECT and SERIALIZATION_DIALECT. A null key throws
        // NullPointerException; an unknown key throws IllegalArgumentException.
        if(aKey.equals(COLA_A.m_name)) {
            return COLA_A;
        }
        if(aKey.equals(COLA_B.m_name)) {
            return COLA_B;
        }
        if(aKey.equals(COLA_AB.m_name)) {
            return COLA_AB;
        }
        throw new IllegalArgumentException("Unknown Identifier for CoLa dialect: " + aKey);
    }

    /**
     * Private, so these three are the only instances and CokeMachine can compare them with ==.
     */
    private CoLaDialect(String aName) {
        super(aName);
    }

}
