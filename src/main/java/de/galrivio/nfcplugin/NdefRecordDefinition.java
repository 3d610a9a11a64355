package de.galrivio.nfcplugin;

/**
 * Describes the offset positions of an NDEF record in the NDEF data section.
 * index defines the position of the record in the message.
 *
 */
public class NdefRecordDefinition implements Comparable<NdefRecordDefinition> {

    private int index;
    private int byteOffset;

    public int getByteOffset() {
        return byteOffset;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int compareTo(NdefRecordDefinition obj) {
        // Sorts ascending by index. Returns zero for equal indices even when the byte offsets
        // differ.
        return this.index - obj.index;
    }
}
