package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

import de.galrivio.sopas.device.api.DAException;

/**
 * Thrown by a smart-card login when the card wants its PIN verified first.
 */
public class DAPINVerificationNeededException extends DAException
{
    private static final long serialVersionUID = 1L;

    public DAPINVerificationNeededException(final Throwable cause)
    {
        super(cause);
    }
}
