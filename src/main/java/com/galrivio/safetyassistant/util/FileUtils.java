/*
 * Reads a file's whole content into memory with one java.nio call.
 */
package com.galrivio.safetyassistant.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers.
 */
public class FileUtils {

    public static byte[] readBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
