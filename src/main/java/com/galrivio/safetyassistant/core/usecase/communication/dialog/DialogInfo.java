package com.galrivio.safetyassistant.core.usecase.communication.dialog;

import androidx.annotation.StringRes;

import java.io.Serializable;

/**
 * A notice shown in a dialog when a tag was read: a title and a message.
 */
public class DialogInfo implements Serializable {

    private final int titleResId;
    private final String message;

    public DialogInfo(@StringRes int titleResId, String message) {
        this.titleResId = titleResId;
        this.message = message;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getMessage() {
        return message;
    }
}
