package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;

import java.util.List;

/**
 * Hooks called by a connection. Every default lets the operation proceed, so subclasses override
 * only what they need.
 */
public abstract class ConnectionInterceptor
{
  /**
   * <p>Called for each method invocation before the method is being executed.
   * 
   * <p>Inheriting classes can throw an exception or do something when the 
   * variant tree changes.
   * 
   * @param addresses the variant tree path to the method
   * @param method the method instance being called
   * @param node the variant being passed to the method
   */
  public void reportMethodInvokeBeforeExecution(List<Integer> addresses, IDAMethod method, IDANode node, boolean validate, final int availableRetries, final int retryIndex)
  {
    // do nothing as default
  }

  /**
   * Called to check if the HF device should be opened and activated. 
   * @return if the HF device should be opened and activated.
   */
  public boolean reportOpenAndActivateHiperfaceDevice()
  {
    // By default opening and activation are always allowed.
    return true;
  }
}
