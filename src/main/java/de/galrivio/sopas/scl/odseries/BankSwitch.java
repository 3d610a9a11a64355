package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.ResponseWorker;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Translator;
import de.galrivio.sopas.communication.sync.order.MessageQueue;
import de.galrivio.sopas.communication.sync.order.OrderFactory;
import de.galrivio.sopas.communication.sync.transaction.IAccessModeHelper;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.LockManager;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionPool;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * NAPI4 server that will introduce automatic switching between banks for
 * bank-based variables. It will automatically
 * introduce the current bank variable, read it and eventually write the bank
 * variable to correct value for particular variable access and finally write
 * the original value to BANK after the access using bank-based variable.
 */
public class BankSwitch implements IODNapiServer {
  
  /**
   * Number of trailing name characters holding the bank id, e.g. "12" in "A:B:BANK12".
   */
  private static final int BANK_IDENTIFIER_LENGTH = 2;
  /**
   * Timeout handed to every bank-switching transaction: the BANK read and write and the variable
   * access itself.
   */
  private static final int TIMEOUT = 200;
  /**
   * Matched with find(), so the pattern may occur anywhere in the name, not only at its end.
   */
  private static final String VARIABLE_ON_BANK_PATTERN = "\\w*:\\w*:BANK\\d{2}";
  private static final ItemIdentifier BANK_IDENTIFIER = ItemIdentifier.createInstance("BANK:BANK");

  private final Napi4Translator m_napi4Translator = new Napi4Translator();
  private final IODNapiServer m_delegate;
  private INapi4Client m_regularClient;
  private IPacketConnection m_packetConnection;
  private MessageQueue m_messageQueue;
  private ITransactionPool m_transactionPool;
  private ResponseWorker m_responseWorker;
  /**
   * Cached value of BANK on the device; null means unknown, so the next bank-based access reads it
   * again first.
   */
  private ByteBuffer m_currentBank;

  /**
   * Constructs new server that will use specified server.
   *
   * @param delegate Server to use for delegation of calls to which we have no
   * bank-switching requirement.
   */
  public BankSwitch(IODNapiServer delegate) {
    m_delegate = delegate;
  }

  /**
   * {@inheritDoc}
   *
   * @param regularClient {@inheritDoc}
   * @param packetConnection {@inheritDoc}
   * @param responseWorker {@inheritDoc}
   */
  public void initialize(INapi4Client regularClient, IPacketConnection packetConnection, ResponseWorker responseWorker) {
    // The translator forwards transaction pool requests to the delegate; the queue must be built
    // before the pool that uses it.
    m_napi4Translator.setServer(m_delegate);
    m_messageQueue = new MessageQueue(m_napi4Translator);
    m_messageQueue.start();
    m_transactionPool = new TransactionPool(new OrderFactory(), new LockManager(), m_messageQueue, new AccessModeAdapter());
    m_responseWorker = responseWorker;
    // A new connection starts with an unknown bank, so nothing from an earlier session is reused.
    m_currentBank = null;
    m_delegate.initialize(regularClient, packetConnection, responseWorker);
    m_regularClient = regularClient;
    m_packetConnection = packetConnection;
  }
  
  /**
   * {@inheritDoc}
   */
  public void terminate() {
    m_packetConnection = null;
    m_regularClient = null;
    m_delegate.terminate();
    m_responseWorker = null;
    m_currentBank = null;
    m_transactionPool = null;
    if (m_messageQueue != null) {
      m_messageQueue.stop();
      m_messageQueue = null;
    }
    m_napi4Translator.setServer(null);
  }

  /**
   * {@inheritDoc}
   * 
   * @param variableIdentifier {@inheritDoc}
   */
  public void readVariableRequest(final ItemIdentifier variableIdentifier) throws Napi4Exception {
    // Switching is only needed when the variable sits on a bank other than the cached one; a
    // matching or unknown-but-equal bank goes straight to the delegate.
    if (isVariableOnBank(variableIdentifier) && !getBankId(variableIdentifier).equals(m_currentBank)) {
      ByteBuffer l_readResult = readVariable(variableIdentifier);
      // The value is already read synchronously, but the reply is handed to the response worker so
      // the client is called back asynchronously, as with delegated requests.
      m_responseWorker.enqueue(new Runnable() {
        public void run() {
          m_regularClient.readVariableResponse(variableIdentifier, l_readResult);
        }
      });
    } else {
      // Any direct access to BANK may change or reveal a different bank, so the cache is dropped
      // and reread on the next switch.
      if (BANK_IDENTIFIER.matches(variableIdentifier)) {
        m_currentBank = null;
      }
      m_delegate.readVariableRequest(variableIdentifier);
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @param variableIdentifier {@inheritDoc}
   * @param buffer {@inheritDoc}
   */
  public void writeVariableRequest(final ItemIdentifier variableIdentifier, final ByteBuffer buffer) throws Napi4Exception {
    // Same rule as for reads: only a bank differing from the cached one triggers switching.
    if (isVariableOnBank(variableIdentifier) && !getBankId(variableIdentifier).equals(m_currentBank)) {
      writeVariable(variableIdentifier, buffer);
      m_responseWorker.enqueue(new Runnable() {
        public void run() {
          m_regularClient.writeVariableResponse(variableIdentifier);
        }
      });
    } else {
      // A direct write to BANK makes the cached bank stale.
      if (BANK_IDENTIFIER.matches(variableIdentifier)) {
        m_currentBank = null;
      }
      m_delegate.writeVariableRequest(variableIdentifier, buffer);
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @param methodIdentifier {@inheritDoc}
   * @param arguments {@inheritDoc}
   */
  public void methodInvocationRequest(ItemIdentifier methodIdentifier, ByteBuffer arguments) throws Napi4Exception {
    m_delegate.methodInvocationRequest(methodIdentifier, arguments);
  }

  /**
   * {@inheritDoc}
   * 
   * @param methodIdentifier {@inheritDoc}
   */
  public void terminateMethodRequest(ItemIdentifier methodIdentifier) throws Napi4Exception {
    m_delegate.terminateMethodRequest(methodIdentifier);
  }

  /**
   * {@inheritDoc}
   */
  public void pollAsyncRequest() throws Napi4Exception {
    m_delegate.pollAsyncRequest();
  }

  /**
   * {@inheritDoc}
   * 
   * @param eventIdentifier {@inheritDoc}
   * @param state {@inheritDoc}
   */
  public void setEventStateRequest(ItemIdentifier eventIdentifier, ByteBuffer state) throws Napi4Exception {
    m_delegate.setEventStateRequest(eventIdentifier, state);
  }

  /**
   * Reads variable while considering bank switching.
   *
   * @param variableIdentifier Identifier of the variable that we are to read.
   * @return Value of the variable read.
   * @throws Napi4Exception
   */
  private ByteBuffer readVariable(ItemIdentifier variableIdentifier) throws Napi4Exception {
    try {
      // The delegate is restarted with the translator's client so its responses reach the
      // transaction pool waiting in execute() instead of the regular client.
      m_delegate.terminate();
      m_delegate.initialize(m_napi4Translator.getClient(), m_packetConnection, m_responseWorker);
      try {
        if (m_currentBank == null) {
          // Remember the bank active before switching so it can be restored afterwards.
          m_currentBank = getBank();
        }
        if (!getBankId(variableIdentifier).equals(m_currentBank)) {
          // Activate bank
          setBank(getBankId(variableIdentifier));
        }
        // Exactly one item is requested, so evaluate() expects exactly one regular result.
        List<? extends TransactionResult> result = m_transactionPool.getReadVariablesTransaction(new ItemIdentifier[] { variableIdentifier }, TIMEOUT).execute();
        evaluate(result);
        ByteBuffer value = new ByteBuffer();
        ((RegularResult) result.get(0)).getDataInto(value);
        return value;
      } finally {
        // Runs even when the access fails, so the device is left on the bank it had before.
        if (m_currentBank != null && !getBankId(variableIdentifier).equals(m_currentBank)) {
          // Re-activate old bank; the cache stays unknown unless this succeeds.
          ByteBuffer l_oldBank = m_currentBank;
          m_currentBank = null;
          setBank(l_oldBank);
          m_currentBank = l_oldBank;
        }
      }
    } finally {
      // Always hands the delegate back to the regular client, also after a failed switch or
      // access.
      m_delegate.terminate();
      m_delegate.initialize(m_regularClient, m_packetConnection, m_responseWorker);
    }
  }


  /**
   * Writes variable while considering bank switching.
   *
   * @param variableIdentifier Identifier of the written variable.
   * @param value Value to be written.
   * @throws Napi4Exception
   */
  private void writeVariable(ItemIdentifier variableIdentifier, ByteBuffer value) throws Napi4Exception {
    try {
      // Same rerouting of delegate responses as in readVariable().
      m_delegate.terminate();
      m_delegate.initialize(m_napi4Translator.getClient(), m_packetConnection, m_responseWorker);
      try {
        if (m_currentBank == null) {
          m_currentBank = getBank();
        }
        if (!getBankId(variableIdentifier).equals(m_currentBank)) {
          // Activate bank
          setBank(getBankId(variableIdentifier));
        }
        List<? extends TransactionResult> result = m_transactionPool.getWriteVariablesTransaction(new ItemIdentifier[] { variableIdentifier }, new ByteBuffer[] { value }, TIMEOUT, false).execute();
        evaluate(result);
      } finally {
        // Restores the previous bank even when the write fails.
        if (m_currentBank != null && !getBankId(variableIdentifier).equals(m_currentBank)) {
          // Re-activate old bank; the cache stays unknown unless this succeeds.
          ByteBuffer l_oldBank = m_currentBank;
          m_currentBank = null;
          setBank(l_oldBank);
          m_currentBank = l_oldBank;
        }
      }
    } finally {
      // Reconnects the delegate to the regular client whatever the outcome.
      m_delegate.terminate();
      m_delegate.initialize(m_regularClient, m_packetConnection, m_responseWorker);
    }
  }

  /**
   * Changes value of bank to given bank.
   *
   * @param bank Value of bank to set.
   * @throws Napi4Exception
   */
  private void setBank(ByteBuffer bank) throws Napi4Exception {
    // Any failure or non-regular result surfaces as a ConnectException through evaluate().
    List<? extends TransactionResult> result = m_transactionPool.getWriteVariablesTransaction(new ItemIdentifier[] { BANK_IDENTIFIER }, new ByteBuffer[] { bank }, TIMEOUT, false).execute();
    evaluate(result);
  }

  /**
   * Retrieves value of current bank.
   *
   * @return Current bank value.
   * @throws Napi4Exception
   */
  private ByteBuffer getBank() throws Napi4Exception {
    List<? extends TransactionResult> result = m_transactionPool.getReadVariablesTransaction(new ItemIdentifier[] { BANK_IDENTIFIER }, TIMEOUT).execute();
    evaluate(result);
    ByteBuffer bank = new ByteBuffer();
    ((RegularResult) result.get(0)).getDataInto(bank);
    return bank;
  }

  /**
   * Throws exception if access result doesn't correspond to regular expected
   * response.
   *
   * @param result Result of NAPI4 transaction.
   * @throws Napi4Exception
   */
  private void evaluate(List<? extends TransactionResult> result) throws Napi4Exception {
    // Type 1 denotes a regular result
    if (result.size() != 1 || result.get(0).getType() != TransactionResult.TYPE_REGULAR) {
      // Wrong result count and non-regular results are reported the same way.
      throw new ConnectException("Access to bank-based variable failed");
    }
  }

  /**
   * Checks whether the variable has to use bank-switching algorithm on access.
   *
   * @param variableIdentifier Variable to be verified.
   * @return True if the variable is bank based and has to be accessed using
   * current bank value written to BANK variable.
   */
  private static boolean isVariableOnBank(ItemIdentifier variableIdentifier) {
    // Items without a name are never bank based.
    if (variableIdentifier.getName() == null) {
      return false;
    }
    Matcher matcher = Pattern.compile(VARIABLE_ON_BANK_PATTERN).matcher(variableIdentifier.getName());
    return matcher.find();
  }

  /**
   * Parses bank id from variable-on-bank identifier.
   *
   * @param variableIdentifier Identifier of variable that is based on bank.
   * @return Bank id part of the identifier.
   */
  private static ByteBuffer getBankId(ItemIdentifier variableIdentifier) {
    // Takes the two digits ending the matched pattern; callers only reach this after
    // isVariableOnBank() matched.
    Matcher matcher = Pattern.compile(VARIABLE_ON_BANK_PATTERN).matcher(variableIdentifier.getName());
    matcher.find();
    String bank = variableIdentifier.getName().substring(matcher.end() - BANK_IDENTIFIER_LENGTH, matcher.end());
    ByteBuffer result = new ByteBuffer();
    // A leading zero is dropped: "BANK05" gives the single byte '5', while "BANK12" gives '1' then
    // '2'.
    if (bank.charAt(0) != '0') {
      result.append((byte) bank.charAt(0));
    }
    result.append((byte) bank.charAt(1));
    return result;
  }




  /**
   * Access mode helper that supports no login operations.
   */
  private static final class AccessModeAdapter implements IAccessModeHelper {

    /**
     * {@inheritDoc}
     *
     * @param data {@inheritDoc}
     */
    public boolean evaluateLoginResult(ByteBuffer data) {
      // No login is ever expected through this pool, so any use is treated as unsupported.
      throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     *
     * @param data {@inheritDoc}
     */
    public void getLoginArgumentsInto(ByteBuffer data) {
      throw new UnsupportedOperationException();
    }

  }

}
