/*
 * Checked exception for a skipped packet whose message names the reason, as the two constants do;
 * only code in this package can construct it.
 */
package de.galrivio.sopas.communication.cola;

public class PacketSkippedException extends Exception
{
    public static final String MSG_CHECKSUM_INVALID = "CHECKSUM_INVALID";
    public static final String MSG_FRAGMENTS_OUT_OF_ORDER = "FRAGMENTS_OUT_OF_ORDER";

    PacketSkippedException( final String msg )
    {
        super( msg );
    }
}
