package de.galrivio.sopas.communication.cola;

/**
 * Tells the state of the rx handler
 * 
 * 
 */
interface IRxStateListener {



  /**
   * The connection is idle meaning, rx thread waits data
   */
  int STATE_IDLE = 0;

  /**
   * The connection is busy, meaning a transaction is running
   */
  int STATE_BUSY = 1;

  /**
   * Informs the listener about the current state of the rx handler
   * 
   * @param state the state
   */
  void stateChanged(int state);

}
