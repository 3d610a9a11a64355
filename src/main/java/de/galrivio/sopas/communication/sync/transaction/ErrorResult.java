package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.Assert;

/**
 * Result of a transaction, indicating an error during communication with the server..
 */
public final class ErrorResult extends TransactionResult {
  private final Napi4Message.MessageType m_requestType;
  private final Napi4Exception m_cause;

  /**
   * Constructor.
   *
   * @param exception the cause of the error.
   * @param requestType Sopas message type that was sent to the server.
   * @param itemIdentifier Identifier to which the erroneous operation was applied to.
   */
  public ErrorResult(final Napi4Exception exception,
                     final Napi4Message.MessageType requestType,
                     final ItemIdentifier itemIdentifier) {
    // Type 2 marks an error result. AsyncPollingTransaction.isFinalResult tests for this value.
    super(TYPE_ERROR, itemIdentifier);
    // Only the request type is required. Callers in this package pass null for the item
    // identifier.
    Assert.evalAssertion(requestType != null, "requestType == null");
    m_requestType = requestType;
    m_cause = exception;
  }
  /**
   * @return the type of the request that failed
   */
  public final Napi4Message.MessageType getRequestType() {
    return m_requestType;
  }
  /**
   * @return the cause of the error, a subclass of {@link Napi4Exception}.
   */
  public Napi4Exception getCause() {
    return m_cause;
  }
  @Override
  public String toString() {
    // getItemIdentifier() may be null here, because callers in this package pass null.
    return "ErrorResult during request " + getRequestType() + " at sopas index " + getItemIdentifier() + ": [" + m_cause.toString() + "]";
  }
}
