/*
 * Manages a device's banks by invoking the methods held in DABankMethods and turning their DATA-IO
 * results into bank objects from the item factory. Activation, adding and removing first call
 * listBanks and check the ID against that fresh list before invoking their own method, so each of
 * them makes at least two device calls.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.device.apiimpl.interfaces.IInternalBankSwitching;

import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the bank switch activation.
 */
public class DABankSwitching implements IInternalBankSwitching {

	private static final Logger LOG = Logger.getLogger(DABankSwitching.class.getName());

	private final IDAItemFactory m_itemFactory;
	private final Set<String> m_relatedVariableNames;
	private final DABankMethods m_bankMethods;

	public DABankSwitching(IDAItemFactory itemFactory,
			Set<String> relatedVariableNames, DABankMethods bankMethods) {
		m_itemFactory = itemFactory;
		m_relatedVariableNames = relatedVariableNames;
		m_bankMethods = bankMethods;
	}

	/**
	 * Linear search over a fresh device listing; an unlisted ID, including any ID when the device
	 * reports no banks, is logged and raises DAInvalidValueException.
	 */
	public IDABank getBank(String bankID) throws DAException {
		for (IDABank bank : listBanks()) {
			if (bank.getBankID().equals(bankID)) {
				return bank;
			}
		}
		String errorMessage = "The bank with ID '" + bankID
				+ "' doesn't exist.";
		LOG.log(Level.SEVERE, errorMessage);
		throw new DAInvalidValueException(errorMessage);
	}
	
	/**
	 * Invokes with default arguments, reads the bank ID string from the result and resolves it
	 * through getBank, so an active ID missing from the list also throws.
	 */
	public IDABank getActiveBank() throws DAException {
		IDAMethod method = m_bankMethods.getGetActiveBank();
		IDANode result = method.invoke(method.createArgs());
		return getBank(result.getChild(DABankMethods.PATH_GET_ACTIVE_BANK_RESULT).getString());
	}

	public void setActiveBank(IDABank newActiveBank) throws DAException {
		if (!containsBank(listBanks(), newActiveBank.getBankID())) {
			String errorMessage = "The bank with ID '" + newActiveBank.getBankID()
					+ "' doesn't exist.";
			LOG.log(Level.SEVERE, errorMessage);
			throw new DAInvalidValueException(errorMessage);
		}

		IDAMethod method = m_bankMethods.getSetActiveBank();
		IDANode args = method.createArgs();
		args.getChild(DABankMethods.PATH_SET_ACTIVE_BANK_ARG)
				.setString(newActiveBank.getBankID());
		IDANode result = method.invoke(args);
		evaluateEnumResult(result, DABankMethods.PATH_SET_ACTIVE_BANK_RESULT);
	}

	/**
	 * Array elements are addressed by their index as child name: for length 3 the children "0",
	 * "1" and "2" are read in order, each string becoming a bank through the factory.
	 */
	public IDABank[] listBanks() throws DAException {
		IDAMethod method = m_bankMethods.getListBanks();
		IDANode result = method.invoke(method.createArgs());
		IDANode banks = result.getChild(DABankMethods.PATH_LIST_BANKS_RESULT);

		int length = banks.getArrayLength();

		IDABank[] bankArray = new IDABank[length];
		for (int i = 0; i < length; i++) {
			String bankID = banks.getChild(String.valueOf(i)).getString();
			bankArray[i] = m_itemFactory.createBank(bankID);
		}

		return bankArray;
	}

	/**
	 * If listBanks already reports the ID, DAInvalidValueException is thrown and the add method is
	 * never invoked.
	 */
	public void addBank(String bankID) throws DAException {
		if (containsBank(listBanks(), bankID)) {
			String errorMessage = "The bank with ID '" + bankID
					+ "' already exists.";
			LOG.log(Level.SEVERE, errorMessage);
			throw new DAInvalidValueException(errorMessage);
		}

		IDAMethod method = m_bankMethods.getAddBank();
		IDANode args = method.createArgs();
		args.getChild(DABankMethods.PATH_ADD_BANK_ARG).setString(bankID);

		IDANode result = method.invoke(args);
		evaluateEnumResult(result, DABankMethods.PATH_ADD_BANK_RESULT);
	}

	public void removeBank(String bankID) throws DAException {
		if (!containsBank(listBanks(), bankID)) {
			String errorMessage = "The bank with ID '" + bankID
					+ "' doesn't exist.";
			LOG.log(Level.SEVERE, errorMessage);
			throw new DAInvalidValueException(errorMessage);
		}

		IDAMethod method = m_bankMethods.getRemoveBank();
		IDANode args = method.createArgs();
		args.getChild(DABankMethods.PATH_REMOVE_BANK_ARG).setString(bankID);

		IDANode result = method.invoke(args);
		evaluateEnumResult(result, DABankMethods.PATH_REMOVE_BANK_RESULT);
	}

	/**
	 * Read-only view of the set handed to the constructor, which stored it without copying, so
	 * later changes by its owner show through.
	 */
	public Set<String> getVariableNames() {
		return Collections.unmodifiableSet(m_relatedVariableNames);
	}

	/**
	 * A result child that is not a choice makes getChoice throw DAInvalidTypeException; the choice
	 * value is not compared.
	 */
	private void evaluateEnumResult(IDANode result, String path)
			throws DAException {
		// only checks that the result holds a choice
		result.getChild(path).getChoice();
	}
	
	private static boolean containsBank(IDABank[] banks, String bankID) {
		boolean result = false;
		for (IDABank bank : banks) {
			result |= bank.getBankID().equals(bankID);
		}
		return result;
	}
}
