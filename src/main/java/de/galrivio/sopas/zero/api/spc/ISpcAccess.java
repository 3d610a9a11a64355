package de.galrivio.sopas.zero.api.spc;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An ISpcAccess is the provider of Spc access objects. It is used to create a
 * SpcWriter to write an SPC file or it is used to create an SpcReader to read
 * an existing SPC file.
 * 
 */
public interface ISpcAccess {

    /**
     * Creates and returns a new SpcWriter to write an SPC file via the given
     * OutputStream.
     * 
     * @param target the OutputStream to write the SPC file to
     * @return a new SpcWriter
     * @throws SpcException if a problem occur
     */
    ISpcWriter createSpcWriter(OutputStream target) throws SpcException;

    /**
     * Creates and returns a new SpcWriter to write an SPC file.
     * 
     * @param targetFile the File to write the SPC file to
     * @return a new SpcWriter
     * @throws SpcException if a problem occur
     */
    ISpcWriter createSpcWriter(File targetFile) throws SpcException;

    /**
     * Creates and returns a new SpcReader to read an SPC file via the given
     * InputStream.
     * 
     * @param source the InputStream returning the data of the SPC file
     * @return a new SpcReader
     * @throws SpcException if a problem occur
     */
    ISpcReader createSpcReader(InputStream source) throws SpcException;

    /**
     * Creates and returns a new SpcReader to read the SPC file from the given
     * File.
     * 
     * @param sourceFile the File containing the SPC file
     * @return a new SpcReader
     * @throws SpcException if a problem occur
     */
    ISpcReader createSpcReader(File sourceFile) throws SpcException;
}
