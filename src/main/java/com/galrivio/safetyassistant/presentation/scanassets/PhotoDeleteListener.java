/*
 * Receives the photo whose delete button was tapped in the photo list.
 */
package com.galrivio.safetyassistant.presentation.scanassets;

import java.io.File;

public interface PhotoDeleteListener {
    void delete(File photo);
}
