package com.galrivio.safetyassistant.data.documents.model.types;

/**
 * The kinds of documents the app keeps: scans read from devices and cloned configurations.
 */
public enum DocumentType {
    scan, cloning;

    /**
     * The type of the name, null for none.
     */
    public static DocumentType fromString(String name) {
        for (DocumentType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
