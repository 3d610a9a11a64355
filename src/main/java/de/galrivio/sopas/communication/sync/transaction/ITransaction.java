package de.galrivio.sopas.communication.sync.transaction;

import java.util.List;

/**
 * execute returns a list because one response may carry several results, including fetched
 * unsolicited messages. The implementations here may return an empty list or null after an
 * interrupt.
 */
public interface ITransaction {
  /**
   * Executes the transaction. Interested {@link TransactionListener} instances may be registered for progress reports.
   * Any communication errors will be routed through the transaction response. As the transaction is synchronized on a
   * per object base, invocations are serialized for one instance, such that method <code>execute</code> may be called again
   * as soon as it previously returned.
   *
   * @return The result that has been the response of the transaction. A list of results will be returned. Therefore a result may also contain an
   *         indicater for a fecthed unsolicited message. 
   * @see TransactionResult
   */
  List<? extends TransactionResult> execute();

  /**
   * Adds a {@link TransactionListener} to the registered listener queue.
   *
   * @param listener the {@link TransactionListener} instance to be added.
   */
  void addTransactionListener(final TransactionListener listener);

  /**
   * Removes a {@link TransactionListener} from the registered listener queue.
   *
   * @param listener the {@link TransactionListener} instance to be removed.
   */
  void removeTransactionListener(final TransactionListener listener);
}
