package de.galrivio.nfcplugin.enums;

import android.util.Log;

public enum NdefCommandType {
    /**
     * Do nothing
     */
    NO_OP((byte) 0x00),
    /**
     * Request data of 1 single variable
     */
    REQUEST_SINGLE_VARIABLE((byte) 0x01),
    /**
     * Receive additional parts of a dataset
     */
    READ_ADDITIONAL_DATASET((byte) 0x02),
    /**
     * Execute a list of sub commands
     */
    EXECUTE_LIST_OF_SUBCOMMANDS((byte) 0x90),
    /**
     * Enter the extended write mode
     */
    ENTER_EXTENDED_WRITE_MODE((byte) 0xf0);

    public static final String TAG = "NdefCommandType";
    private final byte commandId;

    NdefCommandType(byte commandId) {
        this.commandId = commandId;
    }

    /**
     * Ids above 0x7F, such as 0x90 and 0xf0, are negative bytes, so pass the raw byte. Unknown ids
     * return null, not NO_OP.
     */
    public static NdefCommandType fromId(byte id) {
        for (NdefCommandType commandType : NdefCommandType.values()) {
            if (commandType.getCommandId() == id) {
                return commandType;
            }
        }
        Log.e(TAG, String.format("Could not parse command with ID  %02X, return null", id));
        return null;
    }

    public byte getCommandId() {
        return commandId;
    }
}
