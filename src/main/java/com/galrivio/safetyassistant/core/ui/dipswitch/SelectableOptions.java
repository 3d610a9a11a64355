package com.galrivio.safetyassistant.core.ui.dipswitch;

/**
 * A preview whose switches can be marked one by one.
 */
public interface SelectableOptions {

    interface Option {
        void setSelected(boolean selected);
    }

    Option[] getOptions();
}
