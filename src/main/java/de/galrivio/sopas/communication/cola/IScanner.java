package de.galrivio.sopas.communication.cola;

/**
 * Interface for scanning for communication devices
 * <p>
 * You can register scanner listeners and run a search for CoLa devices. Depending on the scan result, the
 * {@link IScannerListener#reportResult(IScanResult)} method is called.
 * 
 * 
 */
public interface IScanner {


  /**
   * Adds a scanner listener to be notified about scan results or scan progress
   *
   * @param listener the listener
   */
  public void addScannerListener(IScannerListener listener);

  /**
   * Adds a scanner listener to be notified about scan results or scan progress
   *
   * @param listener the listener
   */
  public void addScannerListener(ScannerListener listener);

  /**
   * Remove a scanner listener
   *
   * @param listener the listener
   */
  public void removeScannerListener(IScannerListener listener);

  /**
   * Remove a scanner listener
   *
   * @param listener the listener
   */
  public void removeScannerListener(ScannerListener listener);

  /**
   * Scans the given targets for devices.
   *
   * @param targets the targets to be scanned
   * @param timout the timout, in milliseconds
   */
  public void scan(ScanInfo[] targets, int timout);

  /**
   * Scans the given targets for devices, skipping the excluded ones.
   *
   * @param targets the targets to be scanned
   * @param excluded the targets excluded from the scan
   * @param timout the timout, in milliseconds
   */
  public void scan(ScanInfo[] targets, ScanInfo[] excluded, int timout);

}
