package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the abstract super-class of all device methods.
 * It implements the default functionality of a method object.
 */
public abstract class DAMethod implements IDAMethod
{
  private static final Logger LOG = Logger.getLogger(DAMethod.class.getName());
  
  /**
   * The list of {@link DAMethodListener}s registered with this method.
   */
  private final MethodListenerSupport m_listeners = new MethodListenerSupport();
  
  /**
   * Construct a new method.
   */
  public DAMethod()
  {
  }
  
  /**
   * {@inheritDoc}
   */
  public void addMethodListener(DAMethodListener listener)
  {
    // Listeners registered here receive both the state and the availability notifications.
    m_listeners.addListener(listener);
  }
  
  /**
   * {@inheritDoc}
   */
  public void removeMethodListener(DAMethodListener listener)
  {
    m_listeners.removeListener(listener);
  }

  /**
   * Fires an "availableChanged" event on all registered {@link DAMethodListener}s.
   * @param isAvailable <code>true</code> if this method is now available
   */
  protected final void fireAvailableChanged(boolean isAvailable)
  {
    // Each listener is called in turn; an exception from one is logged and the others are still
    // notified.
    m_listeners.fireAvailableChanged(isAvailable);
  }

  /**
   * Fires an "stateChanged" event on all registered {@link DAMethodListener}s.
   * @param newState the new state of the method
   */
  protected final void fireStateChanged(DAMethodState newState)
  {
    // Each listener is called in turn; an exception from one is logged and the others are still
    // notified.
    m_listeners.fireStateChanged(newState);
  }
  
  /**
   * {@inheritDoc}
   */
  public abstract String getName();
  
  /**
   * {@inheritDoc}
   */
  public boolean isAvailable()
  {
    // Default for methods that are always present; subclasses that can lose availability override
    // this and report changes through fireAvailableChanged.
    return true;
  }
  
  /**
   * The listener mechanism for {@link DAMethodListener}s.
   */
  private class MethodListenerSupport extends ListenerSupport<DAMethodListener>
  {
    /**
     * Fires an "stateChanged" event to all registered {@link DAMethodListener}s.
     * @param newState the new state of the method
     */
    public void fireStateChanged(DAMethodState newState)
    {
      // Listeners are notified in array order. Only Exception is caught, so an Error from a
      // listener stops delivery to the rest.
      Object[] listeners = getListenerArray();
      for (int ii = 0; ii < listeners.length; ii++)
      {
        DAMethodListener listener = (DAMethodListener)listeners[ii];
        try
        {
          // DAMethod.this passes the outer method as the source, not this support object.
          listener.stateChanged(DAMethod.this, newState);
        }
        catch (Exception exception)
        {
          LOG.log(Level.SEVERE, "Error while notifying IDAMethodListener " + listener + ":", exception);
        }
      }
    }

    /**
     * Fires an "availableChanged" event to all registered {@link DAMethodListener}s.
     * @param isAvailable true if this method is now available
     */
    public void fireAvailableChanged(boolean isAvailable)
    {
      // Same delivery rules as fireStateChanged: array order, per-listener Exception logged, outer
      // method as source.
      Object[] listeners = getListenerArray();
      for (int ii = 0; ii < listeners.length; ii++)
      {
        DAMethodListener listener = (DAMethodListener)listeners[ii];
        try
        {
          listener.availableChanged(DAMethod.this, isAvailable);
        }
        catch (Exception exception)
        {
          LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + listener + ":", exception);
        }
      }
    }
  }
}
