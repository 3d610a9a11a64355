package de.galrivio.sopas.communication.cola;

/**
 * Interface for listening on scan results or scan progresses of an {@link IScanner} implementation
 * 
 */
public interface IScannerListener {

  /**
   * The progress of a running scannig operation
   * <p>
   * The provided progress is a percentage [0%,...,100%] value.
   * 
   * @param progress the progress in percent: 0 to 100
   */
  public void progress(int progress);

  /**
   * Call back to the registered listener with the information of a device, that is found during a (running)
   * <code>IScanner</code> search.
   *
   * @param res the result
   */
  public void reportResult(IScanResult res);

}
