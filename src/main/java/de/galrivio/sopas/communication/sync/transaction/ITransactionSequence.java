package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;

/**
 * beginSequence throws Napi4Exception while a sequence is still running, so begin and end calls
 * must pair. In the read and write calls, a timeout of zero means a single access.
 */
public interface ITransactionSequence {

  /**
   * Begins a transaction sequence. Before this methods other arguments may be set. A transaction sequence enables high
   * speed method invocation and variable reading and writing by invoking multiple commands on the remote node.
   *
   * @throws Napi4Exception in the case that the sequence could not be started, that is, it is still running.
   */
  void beginSequence() throws Napi4Exception;

  /**
   * Indicates to the implementation that the remote node may release all operation deferments introduced by previous success{@link ITransactionSequence#beginSequence()}
   * invocations.
   */
  void endSequence();

  /**
   * Execute the passed transaction as part of a transaction sequence.
   *
   * @param itemIdentifier the identifier which identifies the method to invoke.
   * @param arguments the argument data for the method.
   * @param timeout the response timeout.
   * @param executionTimeout the execution timeout.
   * @return the result of the method call.
   */
  List<? extends TransactionResult> executeInvokeMethodTransaction(ItemIdentifier itemIdentifier, ByteBuffer arguments, int timeout, int executionTimeout, boolean overrideWrite);

  /**
   * Execute the passed transaction as part of a transaction sequence.
   *
   * @param itemIdentifier An array holding the identifiers identifying the variables to read.
   * @param timeout the interval time in milliseconds when the reading of the variable data shall begin. Value zero indicates single
   * reading.
   * @return the transaction result.
   */
  List<? extends TransactionResult> executeReadVariablesTransaction(ItemIdentifier[] itemIdentifier, int timeout);

  /**
   * Execute the passed transaction as part of a transaction sequence.
   *
   * @param itemIdentifier the identifiers which identify the variables to write.
   * @param newValues the new variable data.
   * @param timeout the interval time in milliseconds when the writing of the variable data shall begin. Value zero
   * indicates single writing.
   * @return the transaction result.
   */
  List<? extends TransactionResult> executeWriteVariablesTransaction(ItemIdentifier[] itemIdentifier, ByteBuffer[] newValues, int timeout);

  /**
   * Adds a {@link TransactionListener}.
   *
   * @param listener instance to be added.
   */
  void addTransactionListener(final TransactionListener listener);

  /**
   * Removes a {@link TransactionListener}.
   *
   * @param listener instance to be removed.
   */
  void removeTransactionListener(final TransactionListener listener);
}
