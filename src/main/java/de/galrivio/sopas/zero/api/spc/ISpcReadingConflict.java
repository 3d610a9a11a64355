package de.galrivio.sopas.zero.api.spc;

/**
 * An item of a project file that could not be taken over into the device, or read from it.
 */
public interface ISpcReadingConflict {

    /** Why the item could not be taken over. */
    enum ConflictCause {
        /** The device has no item of that name. */
        NOT_AVAILABLE,
        /** The stored value does not fit the item's type. */
        DESERIALZER_ERROR
    }

    ConflictCause getConflictCause();

    String getItemName();
}
