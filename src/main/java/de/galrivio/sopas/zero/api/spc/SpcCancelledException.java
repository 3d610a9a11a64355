package de.galrivio.sopas.zero.api.spc;

/**
 * Thrown when the caller cancelled the writing or reading of a project file.
 */
public class SpcCancelledException extends SpcException {

    private static final long serialVersionUID = 1L;

    public SpcCancelledException() {
        super("Cancelled");
    }
}
