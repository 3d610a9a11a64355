package de.galrivio.sopas.zero.api.spc;

/**
 * Asked while a project file is written or read whether the caller wants it stopped.
 */
public interface SpcCancelCallback {

    boolean isCancelled();
}
