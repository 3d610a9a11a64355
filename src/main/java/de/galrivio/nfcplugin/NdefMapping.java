package de.galrivio.nfcplugin;

import java.util.LinkedHashMap;

/**
 * Container for NDEF record definitions, plus logic to access them.
 *
 */
public class NdefMapping {

    public static final String RECORD_VERSION = "version";
    public static final String RECORD_OFFSETS = "offsets";
    public static final String RECORD_COMMAND = "command";
    public static final String RECORD_RESPONSE = "response";
    public static final String RECORD_CHALLENGE_SALTS = "challenge_salts";
    public static final String RECORD_AAR = "aar";
    public static final String RECORD_FINGERPRINT = "fingerprint";
    public static final String RECORD_DEVICE_NAME = "deviceName";

    /**
     * Keyed by record name. Successor lookup goes by index, not by map order.
     */
    private LinkedHashMap<String, NdefRecordDefinition> ndefRecordsByName;

    /**
     * Returns null when no record is mapped under "command".
     */
    public NdefRecordDefinition getCommand() {
        return ndefRecordsByName.get(RECORD_COMMAND);
    }

    /**
     * Look for the NDEF entry that follows in the NDEF message, i.e. with the next higher index.
     * In case of no entry, {@code null} is returned.
     * @param ndefEntry the entry whose successor is looked up
     * @return the next NDEF entry in the NDEF message; or {@code null} if there is none.
     */
    public NdefRecordDefinition getNdefRecordDefinitionSuccessor(NdefRecordDefinition ndefEntry) {

        NdefRecordDefinition successor = null;

        // Linear scan for the smallest index strictly greater than the given one. With indices 0,
        // 2 and 5, the successor of 2 is 5. Equal indices never count as successors.
        for (NdefRecordDefinition value : ndefRecordsByName.values()) {
            if (ndefEntry.getIndex() < value.getIndex() && (null == successor || value.getIndex() < successor.getIndex())) {
                successor = value;
            }
        }
        return successor;
    }
}
