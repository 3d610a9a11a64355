/*
 * Looks up the five device methods that manage banks and keeps them for DABankSwitching, which
 * also reads this class's package-level path constants to name argument and result children. Each
 * method is resolved once, in the constructor, by name through the device's getMethod, and the
 * getters return those references.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;

public class DABankMethods {
	
	/**
	 * Child names inside the DATA-IO argument and result nodes; every argument path uses the same
	 * child name for the bank ID.
	 */
	static final String PATH_GET_ACTIVE_BANK_RESULT = "bankID";
		
	static final String PATH_SET_ACTIVE_BANK_ARG = "bankID";
	static final String PATH_SET_ACTIVE_BANK_RESULT = "result";

	static final String PATH_ADD_BANK_ARG = "bankID";
	static final String PATH_ADD_BANK_RESULT = "result";

	static final String PATH_REMOVE_BANK_ARG = "bankID";
	static final String PATH_REMOVE_BANK_RESULT = "result";

	static final String PATH_LIST_BANKS_RESULT = "bankIDs";
	
	private IDAMethod m_getActiveBank;
	private IDAMethod m_setActiveBank;
	private IDAMethod m_addBank;
	private IDAMethod m_removeBank;
	private IDAMethod m_listBanks;
	
	public DABankMethods(IDADevice cidDevice,
			String getActiveBank, String setActiveBank, String addBank,
			String removeBank, String listBanks) {
		
		m_getActiveBank = cidDevice.getMethod(getActiveBank);
		m_setActiveBank = cidDevice.getMethod(setActiveBank);
		m_addBank = cidDevice.getMethod(addBank);
		m_removeBank = cidDevice.getMethod(removeBank);
		m_listBanks = cidDevice.getMethod(listBanks);
	}

	public IDAMethod getGetActiveBank() {
		return m_getActiveBank;
	}

	public IDAMethod getSetActiveBank() {
		return m_setActiveBank;
	}

	public IDAMethod getAddBank() {
		return m_addBank;
	}

	public IDAMethod getRemoveBank() {
		return m_removeBank;
	}

	public IDAMethod getListBanks() {
		return m_listBanks;
	}
}
