package com.galrivio.safetyassistant.core.model.notification;

/**
 * The kind of a device notification, as the device logged it (Level of an Errors entry).
 */
public enum NotificationType {
    error, warning
}
