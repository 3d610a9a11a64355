/*
 * Wraps a device context for the CoLa-2 protocol. The scan, find-me, set-network-address and join
 * operations each fetch a transaction from the context's transaction pool, execute it, and copy
 * the data of regular results into ByteBuffers. Login goes through the Cola2LoginProvider
 * installed by both constructors. When the device info reports challenge/response support, a
 * challenge is fetched, answered from a password or a smartcard channel, and sent back; otherwise
 * password login falls back to a legacy access-mode call. The current user level, the password and
 * the exclusive-access flag are shared state that is reset on logout and when the connection goes
 * offline, and listeners are told of level and online changes.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.ITransaction;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.communication.Cola2LoginProvider;
import de.galrivio.sopas.scl.internal.deviceapi.smardcard.Cola2SecurityHelper;
import de.galrivio.sopas.scl.internal.deviceapi.smardcard.DAPINVerificationNeededException;
import de.galrivio.sopas.scl.internal.deviceapi.smardcard.NeedPINVerificationException;
import de.galrivio.sopas.scl.internal.deviceapi.smardcard.SmartcardException;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.smartcardio.CardChannel;

/**
 * CoLa-2 device implementation with challenge/response and smartcard login support.
 */
public class Cola2DeviceImpl extends AbstractDeviceImpl
{
	private final static Logger LOG = Logger.getLogger(Cola2DeviceImpl.class.getName());

	public Cola2DeviceImpl(IDeviceContext context) {
		super(context);
		// login and changePassword cast the provider field to Cola2LoginProvider, which relies on
		// this provider being the one installed here.
		setLoginProvider(new Cola2LoginProvider(this));
	}
	
	Cola2DeviceImpl(IDeviceContext context, IDAItemFactory factory) {
		super(context, factory);
		setLoginProvider(new Cola2LoginProvider(this));
	}

	/**
	 * These are the device method that setDeviceMode invokes and the argument child that receives
	 * the chosen mode.
	 */
	private static final String NOTIFY_MODE_CHILDNAME = "NewMode";
	private static final String NOTIFY_MODE_METHOD = "NotifyMode";
	
	/**
	 * Only the data of the first result is returned, and any further results are ignored. An empty
	 * result list, or a first entry that is not a RegularResult, raises a DAException.
	 */
	public ByteBuffer performDXScan(int timeOutInMS, int maxTelegramCount)  throws DAException
	{
		ITransactionPool transactionPool = getContext().getTransactionPool();
		// A null transaction pool is reported as a disconnection. Each transaction method here
		// checks for it before building its transaction.
		if (transactionPool == null)
		{
			throw new DAConnectionException("Disconnected.");
		}
		ITransaction dXTransaction = transactionPool.getDXTransaction(maxTelegramCount, timeOutInMS);
		
		if (LOG.isLoggable(Level.FINEST)) {
			LOG.log(Level.FINEST, "Execute DX transaction");
		}
		List<? extends TransactionResult> resultList = dXTransaction.execute();
		ByteBuffer dxDataBufferTotal = new ByteBuffer();
		if (resultList.size() == 0) {
			throw new DAException("No answer to DX scan");
		}
		ByteBuffer dxBuffer = new ByteBuffer();
		if (resultList.get(0) instanceof RegularResult) {
			((RegularResult) resultList.get(0)).getDataInto(dxBuffer);
		} else {
			// A first result that is not regular is cast to ErrorResult, and its cause becomes the
			// DAException.
			throw new DAException(((ErrorResult)resultList.get(0)).getCause());
		}
		dxDataBufferTotal.append(dxBuffer);
		return dxDataBufferTotal;
	}
	
	/**
	 * Perfoms a HScan
	 * @param timeOutInMS
	 * @param maxTelegramCount
	 * @return a list of ByteBuffer as answer to the scan
	 * @throws DAConnectionException
	 */
	public List<ByteBuffer> performHScan(int timeOutInMS, int maxTelegramCount)  throws DAConnectionException
	{
		
		ITransactionPool transactionPool = getContext().getTransactionPool();
		if (transactionPool == null)
		{
			throw new DAConnectionException("Disconnected.");
		}
		ITransaction remoteScanTransaction = transactionPool.getRemoteScanTransaction(maxTelegramCount, timeOutInMS);
		
		if (LOG.isLoggable(Level.FINEST)) {
			LOG.log(Level.FINEST, "Execute Remote Scan transaction");
		}
		// Each regular result adds one buffer, in result order. Error results are printed and
		// dropped without an exception, so the returned list can be shorter than the result list
		// or empty.
		List<? extends TransactionResult> resultList = remoteScanTransaction.execute();
		List<ByteBuffer> remoteScanBufferList = new ArrayList<ByteBuffer>();
		for (int i = 0; i < resultList.size(); i++) {
			ByteBuffer resultBuffer = new ByteBuffer();
			if (resultList.get(i) instanceof RegularResult) {
				((RegularResult) resultList.get(i)).getDataInto(resultBuffer);
				remoteScanBufferList.add(resultBuffer);
			} else {
				System.out.println("Error result " + resultList.get(i));
			}
		}

		return remoteScanBufferList;
	}
	
	/**
	 * Perfoms a RemoteFindMe
	 * @param timeOutInMS
	 * @param deviceIdent the device ident to search
	 * @param duration
	 * @param maxTelegramCount
	 * @return a list of ByteBuffer as answer to the scan
	 * @throws DAException
	 */
	public List<ByteBuffer> performFindMeRemotely(int timeOutInMS, byte[] deviceIdent, int duration, int maxTelegramCount)  throws DAException
	{
		
		ITransactionPool transactionPool = getContext().getTransactionPool();
		if (transactionPool == null)
		{
			throw new DAConnectionException("Disconnected.");
		}
		
		ITransaction remoteFindMeTransaction = transactionPool.getRemoteFindMeTransaction(maxTelegramCount, timeOutInMS, deviceIdent, duration);
		
		
		if (LOG.isLoggable(Level.FINEST)) {
			LOG.log(Level.FINEST, "Execute Remote FindMe transaction");
		}
		// The results are collected by the same rule as in performHScan: error results are printed
		// and skipped, not thrown.
		List<? extends TransactionResult> resultList = remoteFindMeTransaction.execute();
		List<ByteBuffer> remoteFindMeBufferList = new ArrayList<ByteBuffer>();
		for (int i = 0; i < resultList.size(); i++) {
			ByteBuffer resultBuffer = new ByteBuffer();
			if (resultList.get(i) instanceof RegularResult) {
				((RegularResult) resultList.get(i)).getDataInto(resultBuffer);
				remoteFindMeBufferList.add(resultBuffer);
			} else {
				System.out.println("Error result " + resultList.get(i));
			}
		}
		return remoteFindMeBufferList;
	}
	
	
	/**
	 * Any error result throws a DAException carrying its cause, which discards the buffers
	 * collected so far. The scan and find-me methods only print such results.
	 */
	public List<ByteBuffer> performSetNetworkAddressRemotely(int timeOutInMS, byte[] deviceIdent, byte[] ipAdress, byte[] netMask, byte[] gateway, boolean isDhcp, int maxTelegramCount)  throws DAException
	{
		
		ITransactionPool transactionPool = getContext().getTransactionPool();
		if (transactionPool == null)
		{
			throw new DAConnectionException("Disconnected.");
		}
		
		ITransaction remoteSetNetworkAddressTransaction = transactionPool.getRemoteSetNetworkAddressTransaction(maxTelegramCount, timeOutInMS, deviceIdent, ipAdress, 
				netMask, gateway, isDhcp);
		
		
		if (LOG.isLoggable(Level.FINEST)) {
			LOG.log(Level.FINEST, "Execute RemoteSetNetworkAddress transaction");
		}
		List<? extends TransactionResult> resultList = remoteSetNetworkAddressTransaction.execute();
		List<ByteBuffer> remoteSetNetworkAddressBufferList = new ArrayList<ByteBuffer>();
		for (int i = 0; i < resultList.size(); i++) {
			ByteBuffer resultBuffer = new ByteBuffer();
			if (resultList.get(i) instanceof RegularResult) {
				((RegularResult) resultList.get(i)).getDataInto(resultBuffer);
				remoteSetNetworkAddressBufferList.add(resultBuffer);
			} else {
				throw new DAException(((ErrorResult)resultList.get(i)).getCause());
			}
		}
		return remoteSetNetworkAddressBufferList;
	}
	
	/**
	 * Perform the network join.
	 * @param deviceIdent
	 * @param timeOutInMS
	 * @throws DAConnectionException
	 */
	public ByteBuffer joinNetwork(ByteBuffer deviceIdent, int timeOutInMS) throws DAConnectionException
	{
		ITransactionPool transactionPool = getContext().getTransactionPool();
		if (transactionPool == null) {
			throw new DAConnectionException("Disconnected.");
		}
		
		ITransaction joinNetworkTransaction = transactionPool.getJoinNetworkTransaction(deviceIdent, timeOutInMS);

		if (LOG.isLoggable(Level.FINEST)) {
			LOG.log(Level.FINEST, "Execute Join Network transaction");
		}
		List<? extends TransactionResult> resultList = joinNetworkTransaction.execute();
		
		// Exactly one result is expected. If that result is an error, it is printed and the
		// returned answer buffer stays empty instead of throwing.
		Assert.evalAssertion(resultList.size() == 1);
		ByteBuffer answer = new ByteBuffer(); 
		if (resultList.get(0) instanceof RegularResult) {
			((RegularResult) resultList.get(0)).getDataInto(answer);
		} else {
			System.out.println("Error result " + resultList.get(0));
		}
		return answer;
	}
	
	/**
	 * Returns true at once when the requested level is already the current one, compared by
	 * identity. With challenge/response support, the challenge, an empty salt and the password's
	 * UTF-8 bytes go to Cola2SecurityHelper.response. The device's acceptance of that response is
	 * the result, and only on acceptance are the level and password stored. Devices without
	 * support use legacyLogin.
	 */
	@Override
	public boolean login(DAUserLevel userLevel, String password) throws DAException {
		if (userLevel == null) {
			throw new NullPointerException("UserLevel may not be null");
		}
		if (m_currentUserLevel == userLevel) {
			LOG.info("Already logged in with: " + userLevel);
			return true;
		}
		
		if (getContext().getDeviceInfo().toCola2DeviceInfo().hasChallengeResponseSupport()) {
			// the new login
			Cola2LoginProvider loginProvider = (Cola2LoginProvider) m_loginProvider;
			short[] challenge = loginProvider.getChallenge(userLevel);
			short[] response;
			try {
				// The password path uses an empty salt, while the smartcard path passes
				// Cola2SecurityHelper.SALT.
				byte[] salt = new byte[0]; 
				response = Cola2SecurityHelper.response(challenge, userLevel, salt, password.getBytes("UTF-8"));
				boolean ok = loginProvider.setUserLevel(userLevel, response);
				// Listeners are notified before the stored level and password change.
				if (ok) {
					fireUserLevelChanged(userLevel);
					m_currentUserLevel = userLevel;
					m_password = password;
				}
				return ok;
			} catch (NoSuchAlgorithmException e) {
				throw new Cola2AuthException("No suitable algorithm for challenge/response found");
			} catch (UnsupportedEncodingException e) {
				throw new Cola2AuthException("No suitable encoding for challenge/response found");
			}
			
		} else {
			return legacyLogin(userLevel, password);
		}
	}


	/**
	 * Smartcard login has no legacy fallback: devices without challenge/response support get
	 * false. On success the stored password is cleared, because no password is involved.
	 */
	public boolean login(DAUserLevel userLevel, CardChannel channel) throws DAException {
		if (userLevel == null) {
			throw new NullPointerException("UserLevel may not be null");
		}
		if (m_currentUserLevel == userLevel) {
			LOG.info("Already logged in with: " + userLevel);
			return true;
		}
		
		if (getContext().getDeviceInfo().toCola2DeviceInfo().hasChallengeResponseSupport()) {
			// the new login
			Cola2LoginProvider loginProvider = (Cola2LoginProvider) m_loginProvider;
			short[] challenge = loginProvider.getChallenge(userLevel);
			final byte[] deviceIdentName;
			try {
				deviceIdentName = getContext().getDeviceInfo().getDeviceIdent().getName().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				throw new DAException(e1);
			}
			
			// The card receives the challenge as bytes, the fixed SALT, and the UTF-8 bytes of the
			// device ident name.
			final byte[] challengeByte = Cola2SecurityHelper.convertShortToByte(challenge);
			try {
				short[] response = Cola2SecurityHelper.smartcardResponse(challengeByte, userLevel, Cola2SecurityHelper.SALT, deviceIdentName, channel);
				// A null card response yields false without asking the device.
				if (response == null) {
					// no response from the smartcard
					return false;
				}
				boolean ok = loginProvider.setUserLevel(userLevel, response);
				if (ok) {
					fireUserLevelChanged(userLevel);
					m_currentUserLevel = userLevel;
					m_password = null;
				}
				return ok;
			} catch (NeedPINVerificationException e) {
				throw new DAPINVerificationNeededException(e);
			} catch (SmartcardException e) {
				throw new Cola2AuthException(e.getMessage());
			}
			
		} else {
			return false;
		}
	}

	/**
	 * No challenge is fetched here. The response is built from an empty salt and the UTF-8 bytes
	 * of the old and new passwords, and each cryptographic exception is mapped to its own
	 * Cola2AuthException message. Devices without challenge/response support always throw.
	 */
	public boolean changePassword(DAUserLevel userLevel, String oldPassword,
			String newPassword) throws DAException {
		if (userLevel == null) {
			throw new NullPointerException("UserLevel may not be null");
		}
		// The current level must not order below the target level by DAUserLevel.compareTo.
		// Otherwise a DAException is thrown.
		if (m_currentUserLevel.compareTo(userLevel) < 0) {
			LOG.info("Current userlevel to low to change password for: " + userLevel);
			throw new DAException("Current userlevel to low to change password");
		}
		
		if (getContext().getDeviceInfo().toCola2DeviceInfo().hasChallengeResponseSupport()) {
			// the new login
			Cola2LoginProvider loginProvider = (Cola2LoginProvider) m_loginProvider;
			try {
				byte[] salt = new byte[0];
				short[] response = Cola2SecurityHelper.changePassword(userLevel, salt, oldPassword.getBytes("UTF-8"), newPassword.getBytes("UTF-8"));
				return loginProvider.changePassword(userLevel, response);
			} catch (NoSuchAlgorithmException e) {
				throw new Cola2AuthException("No suitable algorithm for challenge/response found");
			} catch (UnsupportedEncodingException e) {
				throw new Cola2AuthException("No suitable encoding for challenge/response found");
			} catch (InvalidKeyException e) {
				throw new Cola2AuthException("The key for AES is invalid");
			} catch (NoSuchPaddingException e) {
				throw new Cola2AuthException("The padding defined for AES is not available");
			} catch (IllegalBlockSizeException e) {
				throw new Cola2AuthException("Illegal block size for AES");
			} catch (BadPaddingException e) {
				throw new Cola2AuthException("Bad padding for AES");
			} catch (InvalidAlgorithmParameterException e) {
				throw new Cola2AuthException("The algorithm parametes are incorrect. Mostly this is based on a faulty IV");
			}
		} else {
			// changing the password is not supported in the legacy mode
			throw new DAException("The device does not support to change the userlevel");
		}
	}

	/**
	 * The RUN level uses the provider's run call and sends no password, while every other level
	 * sends the password through setAccessMode. On success, listeners are only notified if the
	 * level actually differs, and the level and the given password are stored.
	 */
	private boolean legacyLogin(DAUserLevel userLevel, String password) throws DAException {
		// the legacy login
		// check the access mode
		Boolean result = Boolean.valueOf(false);
		// if run level then call the run method
		if (DAUserLevel.RUN.equals(userLevel)) {
			result = m_loginProvider.run();
		} else {
			result = m_loginProvider.setAccessMode(userLevel, password);
		}

		if (result.booleanValue()) {
			if (!userLevel.equals(m_currentUserLevel)) {
				fireUserLevelChanged(userLevel);
			}
			m_currentUserLevel = userLevel;
			m_password = password;
		}

		return result.booleanValue();
	}
	
	/**
	 * The device is only asked to return to RUN when a non-RUN level is active. A DAException from
	 * run is printed, and because the reset lines follow the call inside the try, the stored
	 * level, password and exclusive flag then stay as they were.
	 */
	@Override
	public void logout() {
		try {
			if (m_currentUserLevel != null
					&& !DAUserLevel.RUN.equals(m_currentUserLevel)) {
				m_loginProvider.run();
				fireUserLevelChanged(DAUserLevel.RUN);
			}
			m_currentUserLevel = DAUserLevel.RUN;
			m_password = null;
			m_hasExclusiveAccess = false;
		} catch (DAException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Repeated states are ignored. Going OFFLINE clears the credentials and the exclusive flag
	 * locally, without any device call, and reports offline. ONLINE only reports online, and other
	 * states change nothing.
	 */
	@Override
	public void connectionStateChanged(IConnection.State oldState, IConnection.State newState) {
		if (oldState != newState) {
			if (newState == IConnection.State.OFFLINE) {
				// Forget login credentials.
				m_currentUserLevel = DAUserLevel.RUN;
				m_password = null;
				m_hasExclusiveAccess = false;
				fireOnlineChanged(false);
			} else if (newState == IConnection.State.ONLINE) {
				fireOnlineChanged(true);
			}
		}
	}

	/**
	 * A device without the NotifyMode method is logged and left unchanged, with no exception.
	 */
	@Override
	public void setDeviceMode(DADeviceMode mode) throws DAException {
		IDAMethod notifyMode = getMethod(NOTIFY_MODE_METHOD);
		if (notifyMode == null) {
			LOG.info("Notify mode method not found, although it is a CoLa-2 standard method.");
			return;
		}
		final IDANode args = notifyMode.createArgs();
		// The mode's choice name selects the matching entry from the NewMode child's enum choices,
		// and that entry becomes the argument's choice.
		args.getChild(NOTIFY_MODE_CHILDNAME)
		.setChoice(args.getChild(NOTIFY_MODE_CHILDNAME).getChoiceAttributes().getEnum().getChoice(mode.getChoiceName()));
		notifyMode.invoke(args);
	}
	
	@Override
	public boolean isCola2Device() {
		return true;
	}

	@Override
	public boolean isColaABDevice() {
		return false;
	}

	/**
	 * The device returns itself for toCola2Device, and toColaABDevice yields null for this class.
	 */
	@Override
	public Cola2DeviceImpl toCola2Device() {
		return this;
	}

	@Override
	public DeviceImpl toColaABDevice() {
		return null;
	}
	
}
