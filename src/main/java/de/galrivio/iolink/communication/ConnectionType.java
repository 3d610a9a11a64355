package de.galrivio.iolink.communication;

/**
 * The kind of IO-Link master a connection goes through. The names are stored in channel id
 * strings ("TYPE::connectionString"), see {@link ConnectionId}.
 */
public enum ConnectionType {
    /**
     * TMG IO-Link USB master.
     */
    TMG_BOX,
    /**
     * SiLink box on an FTDI USB chip.
     */
    SILINK_BOX
}
