package de.galrivio.sopas.communication.cola;

/**
 * Represents the result of a scan operation
 * 
 */
public interface IScanResult {

  /**
   * Possible values of getResult(); each scan outcome has its own distinct int.
   */
  public static final int SUCCESS = 0;
  public static final int NO_DEVICE = 1;
  public static final int ERROR = 2;
  public static final int EXCLUDED = 3;
  public static final int SKIPPED = 4;

  /**
   * The result, see constants
   * 
   * @return the result
   */
  int getResult();

  /**
   * Return the connect info
   * 
   * @return the connectInfo
   */
  ConnectInfo getConnectInfo();

}
