package com.galrivio.safetyassistant.presentation.enternfc.fragments.finished;

/**
 * The tag was read: its status list in green, a tap goes on.
 */
public interface FinishedView {
}
