package de.galrivio.sopas.device.apiimpl;

/**
 * The bank switching of a block (see IInternalBankSwitching for its members).
 */
public interface IDABankSwitching {
}
