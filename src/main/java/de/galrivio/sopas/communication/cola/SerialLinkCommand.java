package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.EnumerationBase;

/**
 * Commands of the "Serial Link" protocol.
 */
public final class SerialLinkCommand extends EnumerationBase {

    // === constants =========================================================

    /**
     * Read request.
     */
    public static final SerialLinkCommand RD_RQ = new SerialLinkCommand("RdRq", 0x01);

    /**
     * Read response.
     */
    public static final SerialLinkCommand RD_RP = new SerialLinkCommand("RdRp", 0x81);

    /**
     * Write request.
     */
    public static final SerialLinkCommand WR_RQ = new SerialLinkCommand("WrRq", 0x02);

    /**
     * Write response.
     */
    public static final SerialLinkCommand WR_RP = new SerialLinkCommand("WrRp", 0x82);

    /**
     * Measurement start request.
     */
    public static final SerialLinkCommand MI_RQ = new SerialLinkCommand("MIRq", 0x03);

    /**
     * Measurement read request / response.
     */
    public static final SerialLinkCommand MR_RQ = new SerialLinkCommand("MRRq", 0x04);

    /**
     * Error request.
     */
    public static final SerialLinkCommand RE_RQ = new SerialLinkCommand("RERq", 0x05);

    /**
     * Error response.
     */
    public static final SerialLinkCommand RE_RP = new SerialLinkCommand("RERp", 0x85);

    /**
     * "UIdx" command.
     */
    public static final SerialLinkCommand U_IDX = new SerialLinkCommand("UIdx", 0x80);

    // === members ===========================================================

    private final int m_id;

    // === initialization ====================================================

    /**
     * Construct instance of this enumeration type.
     */
    private SerialLinkCommand(String name, int id) {
        // Equality and hash code depend on the name alone. The id is used only for framing
        // lookups.
        super(name);
        m_id = id;
    }

    // === public methods ====================================================

    /**
     * Get the command ID in the framing packet.
     * 
     * @return            the id.
     */
    public int getId() {
        // Fits in one byte and is sent as two uppercase hex ASCII digits, e.g. 0x81 as '8','1'.
        return m_id;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.utils.EnumerationBase#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Equality by name, consistent with hashCode below.
        return (obj instanceof SerialLinkCommand) && getName().equals(((SerialLinkCommand) obj).getName());
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.utils.EnumerationBase#hashCode()
     */
    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    // === package protected methods =========================================

    static SerialLinkCommand fromId(int id) {
        // Returns null for an id that no constant uses. ALL_COMMANDS is declared after the
        // constants because static fields initialize in textual order; placed above them, it would
        // hold nulls.
        for (int i = ALL_COMMANDS.length - 1; i >= 0; i--) {
            if (ALL_COMMANDS[i].getId() == id) {
                return ALL_COMMANDS[i];
            }
        }
        return null;
    }

    // === private class data ================================================

    private static final SerialLinkCommand[] ALL_COMMANDS = new SerialLinkCommand[] { 
        RD_RQ,
        RD_RP,
        WR_RQ,
        WR_RP,
        MI_RQ, 
        MR_RQ,
        RE_RQ, 
        RE_RP, 
        U_IDX,
    };
}
