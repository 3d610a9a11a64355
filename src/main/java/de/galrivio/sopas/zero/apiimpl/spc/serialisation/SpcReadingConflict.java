/*
 * Holds one entry Importer could not apply: the cause, the item name and the entry's raw bytes,
 * with the bytes readable only inside this package.
 */
package de.galrivio.sopas.zero.apiimpl.spc.serialisation;

import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;

final class SpcReadingConflict implements ISpcReadingConflict {

    private ConflictCause m_conflictCause;
    private String m_itemName;
    private byte[] m_data;

    /*************************************************************************************************************************
     * C'tor
     *************************************************************************************************************************/
    SpcReadingConflict(ConflictCause conflictCause, String itemName, byte[] data) {
        m_conflictCause = conflictCause;
        m_itemName = itemName;
        // Stores the array reference itself; Importer.createConflict hands over a fresh copy of
        // the whole raw entry, including its command and name.
        m_data = data;
    }

    /*************************************************************************************************************************
     * @{inheritDoc }
     *************************************************************************************************************************/
    @Override
    public ConflictCause getConflictCause() {
        return m_conflictCause;
    }

    /*************************************************************************************************************************
     * @{inheritDoc }
     *************************************************************************************************************************/
    @Override
    public String getItemName() {
        return m_itemName;
    }

    /**
     * @return the total amount of stored data (in byte)
     */
    int getDataSize() {
        // Equals the full raw entry length, because the stored array is sized exactly to the
        // entry.
        return m_data.length;
    }
    
    /**
     * @return the content as byte array
     */
    byte[] getData() {
        // Returns the stored array itself, so changes made by the caller show up in this object.
        return m_data;
    }

}
