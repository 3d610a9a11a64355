package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDACidItem;

/**
 * A CID item that may have bank switching.
 *
 */
public interface IDABlock extends IDACidItem
{
    /**
     * Returns the {@link IDABankSwitching} representation of this object.
     * @return the {@link IDABankSwitching}
     * @throws DAInvalidTypeException if this {@link IDABlock} has not bank switching
     */
    IDABankSwitching getBankSwitching() throws DAInvalidTypeException;
    
    /**
     * Checks if the {@link IDABlock} implementation has bank switching
     * @return <code>true</code> if it has bank switching
     */
    boolean hasBankSwitching();
}
