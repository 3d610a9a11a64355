package de.galrivio.sopas.device.apiimpl;

/**
 * A bank of a bank switching.
 */
public interface IDABank {

	/**
	 * @return the ID (name) of the bank.
	 */
	public String getBankID();
}
