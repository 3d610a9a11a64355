package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Provides login arguments and evaluates login results.
 */
public interface IAccessModeHelper {
  /**
   * Writes login arguments into the passed {@link ByteBuffer}.
   *
   * @param bb the {@link ByteBuffer} into which the arguments must be put. The buffer has to be allocated outside this method.
   * The buffer must not be held after the method completes. The arguments are represented as CoLa messge data section,
   * but without the 17 byte message header and trailer.
   */
  void getLoginArgumentsInto(final ByteBuffer bb);
  
  /**
   * Evaluates the server's response to a login request.
   *
   * @param bb the {@link ByteBuffer} which must be evaluated.
   * @return <true> in case of a successful login.
   */
  boolean evaluateLoginResult(final ByteBuffer bb);
}
