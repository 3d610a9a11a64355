package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Creates transactions for one remote node. The pool must not keep ByteBuffers and ItemIdentifier
 * arrays passed as arguments beyond the creation call. Each buffer's data array must be exactly
 * getDataLength() bytes long. Timeouts for SOPAS transactions are in milliseconds and must be
 * greater than zero. getAsyncPollingTransaction additionally requires a positive loop count and
 * polling period. A DX transaction accepts interface numbers of -1 or higher.
 */
public interface ITransactionPool {
  
  /**
   * Creates a cola message.
   * 
   * @param timeout timeout for the request
   * @param instance instance of this message
   * @param ipAddress ip address
   * @param subnetMask subnetmask
   * @param gateway gateway
   * @param hostname hostname
   * @param savePermanent true or false
   * @return transaction
   */
  ITransaction getRemoteSetNetworkAddressTransaction(final int timeout, final int instance, 
                                                     byte[] ipAddress, byte[] subnetMask, 
                                                     byte[] gateway, byte[] hostname,
                                                     boolean savePermanent);
  
  /**
   * Creates a cola message.
   * 
   * @param timeout timeout for the request
   * @param instance instance of this message
   * @param macAddress macaddress
   * @param duration duration
   * @return transaction
   */
  ITransaction getRemoteFindMeTransaction(final int timeout, final int instance, byte[] macAddress, 
                                          final int duration);
  
  /**
   * Creates a cola message.
   * 
   * @param timeout timeout for the request
   * @param instance instance of this message
   * @return transaction
   */
  ITransaction getRemoteScanTransaction(final int timeout, final int instance);

  /**
   * Creates a transaction that sends a DX scan request.
   *
   * @param timeout timeout for the request
   * @param interfaceNumber virtual interface number of the message
   * @return transaction
   */
  ITransaction getDXTransaction(final int timeout, final int interfaceNumber);
  
  /**
   * Creates a SOPAS-Transaction which invokes exactly one method of a remote node.
   *
   * @param itemIdentifier the {@link ItemIdentifier} instance which identifies the method to be invoked.
   * @param arguments a {@link ByteBuffer} instance whose array addressed by the {@link ByteBuffer#getData()} method holds the data
   * used as method arguments. This instance is only valid during the object creation. It must not be held by the
   * {@link ITransaction} instance after the construction has completed. The array must be correctly sized, that means that
   * <code>ByteBuffer.getData().length equals ByteBuffer.getDataLength()</code>.
   * @param timeout the transaction timeout in milliseconds. Must be greater than zero.
   * @param version the protocol version to be used in SOPAS Pakets.
   * @return a {@link ITransaction} instance which encapsualtes the communication with a SOPAS Server.
   */
  ITransaction getInvokeMethodTransaction(final ItemIdentifier itemIdentifier,
                                          final ByteBuffer arguments,
                                          final int timeout,
                                          final int version, boolean recursive, boolean overrideWrite);
  
  /**
   * Creates a SOPAS-Transaction which writes a set of one or more variables at a remote node.
   *
   * @param itemIdentifier an array holding {@link ItemIdentifier} instances which identify the variables to be written. It must not be modified or
   * stored by the {@link ITransaction} instance. This array is only valid during the object creation. The array must not be
   * null, otherwise a NullPointerException is thrown.
   * @param newValues an array holding variable values corresponding to the order of the array identifiers. Each single
   * {@link ByteBuffer} object within the array must hold an array addressed by the {@link ByteBuffer#getData()} method with
   * the data representing the new values as a {@link ByteStream} instance. These {@link ByteBuffer} instances are only
   * valid during the object creation. They must not be held by the {@link ITransaction} instance after the construction
   * has completed. The array must be correctly sized, that means that
   * <code>ByteBuffer.getData().length equals ByteBuffer.getDataLength()</code>. The array must not be null and the lengths
   * of the arrays must be equal. In each of the geiven cases a NullPointerException is thrown.
   * @param timeout the transaction timeout in milliseconds. Must be greater than zero.
   * @return a {@link ITransaction} instance which encapsualtes the communication with a SOPAS Server.
   */
  ITransaction getWriteVariablesTransaction(final ItemIdentifier itemIdentifier[],
                                            final ByteBuffer newValues[],
                                            final int timeout,
                                            final boolean overridWrite);

  /**
   * Creates a SOPAS-Transaction which reads a set of one or more variables at a remote node.
   *
   * @param itemIdentifier an array holding {@link ItemIdentifier} instances which identify the variables to be read. It must not be modified or
   * stored by the {@link ITransaction} instance. This array is only valid during the object creation. The array must not be
   * null, otherwise a NullPointerException is thrown.
   * @param timeout the transaction timeout in milliseconds. Must be greater than zero.
   * @return a {@link ITransaction} instance which encapsualtes the communication with a SOPAS Server.
   */
  ITransaction getReadVariablesTransaction(final ItemIdentifier itemIdentifier[],
                                           final int timeout);

  /**
   * Creates a SOPAS-Transaction which polls for unrequested messages from the remote node. This will enable all set and menu events available at the
   * remote node.
   *
   * @return a {@link ITransaction} instance which encapsualtes the communication with a SOPAS Server.
   */
  ITransaction getAsyncPollingTransaction(final int timeout, final int maxLoopCount, final int pollingPeriod);

  /**
   * Creates a SOPAS-Transaction which terminates a started SOPAS method.
   *
   * @param itemIdentifier the identifier which identifies the remotely started method.
   * @param timeout the transaction timeout in milliseconds. Must be greater than zero.
   * @return a {@link ITransaction} instance which encapsualtes the communication with a SOPAS Server.
   */
  ITransaction getTerminateMethodTransaction(final ItemIdentifier itemIdentifier,
                                             final int timeout);

  /**
   * Creates a SOPAS-Transaction that sends SetEventRequest messages to the remote node and receives the result.
   *
   * @param itemIdentifier the array of {@link ItemIdentifier} instances which identifiy a set of events that should be. The array must not be
   * modified or stored by the {@link ITransaction} instance. This array is only valid during the object creation. The array must not be null,
   * otherwise a {@link NullPointerException} is thrown.
   * @param newStates the new state for all the {@link ItemIdentifier} instances given in the item identifier list, held in the array
   * addressed by the {@link ByteBuffer#getData()} method.
   * @param timeout the transaction timeout in milliseconds. Must be greater than zero.
   * @return a {@link ITransaction} instance which encapsualtes the communication with a SOPAS server.
   */
  ITransaction getSetEventStateTransaction(final ItemIdentifier itemIdentifier[],
                                           final ByteBuffer newStates,
                                           final int timeout);

  /**
   * Queries for received Set Events.
   *
   * @return a {@link ITransaction} instance which encapsulates the communication with a SOPAS server.
   */
  ITransaction getReceiveEventsTransaction();

  /**
   * Creates a SOPAS-Transaction that sends a login request to the server.   
   *
   * @param usernameWnPassword The user name and password to be used for login.
   * @param timeout the timeout in milliseconds
   * @return a {@link ITransaction} instance which encapsualtes the communication with a SOPAS server.
   */
  ITransaction getJoinNetworkTransaction(final ByteBuffer usernameWnPassword, final int timeout);

  /**
   * Creates a {@link ITransactionSequence} instance.
   *
   * @param timeout the timeout in milliseconds which is used when commands are processed.
   * @return a {@link ITransactionSequence} instance with the given parameters.
   */
  ITransactionSequence getTransactionSequence(final int timeout, final boolean exclusive);
}
