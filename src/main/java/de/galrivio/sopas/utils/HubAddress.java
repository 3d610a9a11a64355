/*
 * Immutable address of a node in a hub hierarchy: an ordered path of sub-addresses plus a hub
 * counter no larger than the path length. Instances come from the create factories, extend,
 * getParent or deserialize, and an empty path with counter 0 always resolves to the shared
 * ROOT_ADDRESS. serialize and deserialize convert to and from brace-wrapped text of uppercase hex
 * numbers, while equals, hashCode and compareTo all consider both the path and the counter.
 */
package de.galrivio.sopas.utils;

import java.util.List;

public final class HubAddress implements Comparable<HubAddress> {

    public static final byte OPENBRACE = '{';
    public static final byte CLOSEBRACE = '}';
    public static final byte BLANK = ' ';

    public static final HubAddress ROOT_ADDRESS = new HubAddress(0, new int[0]);

    private final int m_hubCounter;
    // CHECKSTYLE:OFF
    private final int[] m_subAddresses;

    // CHECKSTYLE:ON

    private HubAddress(int hubCounter, int[] subAddresses) {
        Assert.evalAssertion(hubCounter >= 0);
        Assert.evalAssertion(subAddresses != null);
        Assert.evalAssertion(subAddresses.length >= 0);
        // A counter above the path length raises AssertException, so counter 2 with a single
        // sub-address is refused.
        Assert.evalAssertion(hubCounter <= subAddresses.length);
        m_hubCounter = hubCounter;
        m_subAddresses = new int[subAddresses.length];
        // defensive copy of the given addresses
        System.arraycopy(subAddresses, 0, m_subAddresses, 0, subAddresses.length);
    }

    /**
     * Counter 0 with an empty path returns the shared ROOT_ADDRESS, so root is the same object
     * each time; any other input passes through the constructor's checks and copy.
     */
    public static HubAddress create(int hubCounter, int[] subAddresses) {
        if (hubCounter == 0 && subAddresses.length == 0) {
            return ROOT_ADDRESS;
        }
        else {
            return new HubAddress(hubCounter, subAddresses);
        }
    }

    // this converter is created to allow, that the hubdata, retrieved by the
    // configuration tool can be integrated into the HubAddress-format
    public static HubAddress create(List<Integer> hubData) {
        // A null or empty list gives root; otherwise the list becomes the path, with hub counter
        // 0.
        if (hubData == null || hubData.isEmpty()) {
            return ROOT_ADDRESS;
        }
        int[] subAddresses = new int[hubData.size()];
        for (int i = 0; i < hubData.size(); i++) {
            subAddresses[i] = hubData.get(i);
        }

        return create(0, subAddresses);
    }

    /**
     * Appends one sub-address to a copy of the path and keeps the hub counter; for example, [1, 2]
     * extended by 5 gives [1, 2, 5].
     */
    public HubAddress extend(int newSubAddress) {
        int[] newSubAddresses = new int[m_subAddresses.length + 1];
        System.arraycopy(m_subAddresses, 0, newSubAddresses, 0, m_subAddresses.length);
        newSubAddresses[m_subAddresses.length] = newSubAddress;
        return create(m_hubCounter, newSubAddresses);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        else if (other instanceof HubAddress) {
            HubAddress otherAddress = (HubAddress)other;
            if (m_hubCounter == otherAddress.m_hubCounter && m_subAddresses.length == otherAddress.m_subAddresses.length) {
                for (int idx = m_subAddresses.length - 1; idx >= 0; idx--) {
                    if (m_subAddresses[idx] != otherAddress.m_subAddresses[idx]) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the path from last to first, then adds the counter: path [1, 2] with counter 0
        // gives (2 * 17 + 1) * 17 = 595. Overflow simply wraps.
        int hashCode = 0;
        // simple hash function: sum up addresses and multiply with 17
        for (int idx = m_subAddresses.length - 1; idx >= 0; idx--) {
            hashCode += m_subAddresses[idx];
            hashCode *= 17;
        }
        hashCode += m_hubCounter;
        return hashCode;
    }

    @Override
    public String toString() {
        return serialize();
    }

    /**
     * Parses the format that serialize writes: "{0 1 FF}" gives counter 0 and path [255]. Entries
     * must be separated by single blanks, and the second entry must equal the number of
     * sub-addresses after it, otherwise AssertException is thrown; non-hex entries raise
     * NumberFormatException.
     */
    public static HubAddress deserialize(String hubAddressDescription) {
        Assert.evalAssertion(hubAddressDescription.charAt(0) == OPENBRACE, "Invalid HubAddress: " + hubAddressDescription);
        Assert.evalAssertion(hubAddressDescription.charAt(hubAddressDescription.length() - 1) == CLOSEBRACE, "Invalid HubAddress: " + hubAddressDescription);

        String hubAddressString = hubAddressDescription.substring(1, hubAddressDescription.length() - 1);
        String[] hubAddressEntries = hubAddressString.split(" ");

        int hubCounter = Integer.parseInt(hubAddressEntries[0], 16);
        int length = Integer.parseInt(hubAddressEntries[1], 16);

        Assert.evalAssertion(hubAddressEntries.length > 1, "Invalid HubAddress: " + hubAddressDescription);
        Assert.evalAssertion(length == hubAddressEntries.length - 2, "Invalid HubAddress: " + hubAddressDescription);

        int[] subAddresses = new int[length];
        for (int idx = 2; idx < hubAddressEntries.length; idx++) {
            subAddresses[idx - 2] = Integer.parseInt(hubAddressEntries[idx], 16);
        }

        return create(hubCounter, subAddresses);
    }

    /**
     * Writes the counter, the path length and each sub-address in uppercase hex: counter 1 with
     * path [2, 10] gives "{1 2 2 A}".
     */
    public String serialize() {
        StringBuffer hubAddressString = new StringBuffer();
        hubAddressString.append('{');
        hubAddressString.append(serializeNumber(getHubCounter()));
        hubAddressString.append(' ');
        hubAddressString.append(serializeNumber(getSubAddresses().length));

        for (int i = 0; i < getSubAddresses().length; i++) {
            hubAddressString.append(' ');
            hubAddressString.append(serializeNumber(getSubAddresses()[i]));
        }

        hubAddressString.append('}');
        return hubAddressString.toString();
    }

    private String serializeNumber(int number) {
        return Integer.toHexString(number).toUpperCase();
    }

    public int getHubCounter() {
        return m_hubCounter;
    }

    /**
     * Returns a copy, so callers cannot change the internal path of this immutable address.
     */
    public int[] getSubAddresses() {
        int[] result = new int[m_subAddresses.length];
        System.arraycopy(m_subAddresses, 0, result, 0, m_subAddresses.length);
        return result;
    }

    public HubAddress getParent() {
        // Root has no parent. A single sub-address yields ROOT_ADDRESS, dropping any nonzero hub
        // counter; longer addresses keep their counter, capped at the parent's sub-address count.
        if (equals(ROOT_ADDRESS)) {
            return null;
        }
        else if (m_subAddresses.length == 1) {
            return ROOT_ADDRESS;
        }
        else {
            int[] subAddresses = new int[m_subAddresses.length - 1];
            System.arraycopy(m_subAddresses, 0, subAddresses, 0, subAddresses.length);
            return create(Math.min(getHubCounter(), subAddresses.length), subAddresses);
        }
    }

    @Override
    public int compareTo(final HubAddress hubAddess) {
        if (this.equals(hubAddess)) {
            return 0; // objects compared as equal
        }

        // Orders element by element along the path, then shorter paths first, then by counter: [1,
        // 2] comes before [1, 3], and [1] comes before [1, 2].
        final int minLength = Math.min(this.m_subAddresses.length, hubAddess.m_subAddresses.length);
        int firstValue;
        int secondValue;
        for (int index = 0; index < minLength; index++) {
            firstValue = this.m_subAddresses[index];
            secondValue = hubAddess.m_subAddresses[index];
            if (firstValue != secondValue) {
                return firstValue - secondValue; // objects that overlap
            }
        }
        if (this.m_subAddresses.length != hubAddess.m_subAddresses.length) {
            return this.m_subAddresses.length - hubAddess.m_subAddresses.length; // one object is a sub net of the other (nearer to root than the other)
        }
        return Integer.compare(this.m_hubCounter, hubAddess.m_hubCounter);
    }
}
