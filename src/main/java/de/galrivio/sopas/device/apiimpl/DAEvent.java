package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshCalculator;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract base class of device events. Registering an event listener
 * adds an {@link DARefreshInstruction#EVENT} refresh instruction,
 * removing one removes it again.
 */
public abstract class DAEvent implements IDAEvent
{
  private static final Logger LOG = Logger.getLogger(DAEvent.class.getName());

  /**
   * The event's refresh calculator. An event uses a {@link DAEventRefreshCalculator}
   * to notify all interested {@link IDARefreshInstructionListener}s whenever the
   * refresh instruction for this event changes.
   */
  private final DARefreshCalculator m_refreshCalculator;
  /**
   * The list of event listeners registered with this object.
   */
  private final EventListenerSupport m_listeners;
  
  public DAEvent()
  {
    // The calculator is given this event so its log messages and refresh notifications name this
    // event as the source.
    m_refreshCalculator = new DAEventRefreshCalculator(this);
    m_listeners = new EventListenerSupport();
  }

  /**
   * Deliver the refresh calculator to the derived classes.
   * @return the {@link DARefreshCalculator} object of this object
   */
  protected IDARefreshCalculator getRefreshCalculator()
  {
    return m_refreshCalculator;
  }

  /**
   * {@inheritDoc}
   */
  public void addEventListener(DAEventListener listener)
  {
    // One EVENT instruction is added for every call, even when the same listener is added twice;
    // each removeEventListener call removes one again.
    m_listeners.addListener(listener);
    m_refreshCalculator.addRefreshInstruction(DARefreshInstruction.EVENT);
  }
  
  /**
   * {@inheritDoc}
   */
  public final void removeEventListener(DAEventListener listener)
  {
    // The order is the reverse of addEventListener: the refresh instruction is dropped first, then
    // the listener.
    m_refreshCalculator.removeRefreshInstruction(DARefreshInstruction.EVENT);
    m_listeners.removeListener(listener);
  }

  /**
   * Returns all registered {@link IDARefreshInstructionListener}s.
   * @return a list of listeners
   */
  public List<IDARefreshInstructionListener> getRefreshListeners()
  {
    return m_refreshCalculator.getListeners();
  }

  /**
   * Fires an "eventReceived" event on all registered {@link DAEventListener}s.
   * @param data the event data
   */
  protected final void fireEventReceived(IDANode data)
  {
    // Each listener is called in turn; an Exception from one is logged and the others are still
    // notified.
    m_listeners.fireEventReceived(data);
  }
  
  /**
   * Fires an "availableChanged" event on all registered {@link DAEventListener}s.
   * @param isAvailable <code>true</code> if this event is now available
   */
  protected final void fireAvailableChanged(boolean isAvailable)
  {
    m_listeners.fireAvailableChanged(isAvailable);
  }
  
  /**
   * Fires an "replayActiveChanged" event on all registered {@link DAEventListener}s.
   * @param isReplayActive <code>true</code> if replay is now active
   */
  protected final void fireReplayActiveChanged(boolean isReplayActive)
  {
    m_listeners.fireReplayActiveChanged(isReplayActive);
  }

  /**
   * {@inheritDoc}
   */
  public boolean isAvailable()
  {
    // Default for events that are always present; subclasses that can lose availability override
    // this and report changes through fireAvailableChanged.
    return true;
  }

  /**
   * The listener mechanism for {@link DAEventListener}s.
   */
  private class EventListenerSupport extends ListenerSupport<DAEventListener>
  {
    /**
     * Fires an "eventReceived" event to all registered {@link DAEventListener}s.
     * @param data the new value
     */
    public void fireEventReceived(IDANode data)
    {
      // Listeners are notified in array order. Only Exception is caught, so an Error from a
      // listener stops delivery to the rest.
      Object[] listeners = getListenerArray();
      for (int ii = 0; ii < listeners.length; ii++)
      {
        DAEventListener listener = (DAEventListener)listeners[ii];
        try
        {
          // DAEvent.this passes the outer event as the source, not this support object.
          listener.eventReceived(DAEvent.this, data);
        }
        catch (Exception exception)
        {
          LOG.log(Level.SEVERE, "Error while notifying DAEventListener " + listener + ":", exception);
        }
      }
    }

    /**
     * Fires an "availableChanged" event to all registered {@link DAEventListener}s.
     * @param isAvailable the new availability
     */
    public void fireAvailableChanged(boolean isAvailable)
    {
      // Same delivery rules as fireEventReceived: array order, per-listener Exception logged.
      Object[] listeners = getListenerArray();
      for (int ii = 0; ii < listeners.length; ii++)
      {
        DAEventListener listener = (DAEventListener)listeners[ii];
        try
        {
          listener.availableChanged(DAEvent.this, isAvailable);
        }
        catch (Exception exception)
        {
          LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + listener + ":", exception);
        }
      }
    }

    /**
     * Fires an "replayActiveChanged" event to all registered {@link DAEventListener}s.
     * @param isReplayActive the new replay state
     */
    public void fireReplayActiveChanged(boolean isReplayActive)
    {
      // Same delivery rules as fireEventReceived: array order, per-listener Exception logged.
      Object[] listeners = getListenerArray();
      for (int ii = 0; ii < listeners.length; ii++)
      {
        DAEventListener listener = (DAEventListener)listeners[ii];
        try
        {
          listener.replayActiveChanged(DAEvent.this, isReplayActive);
        }
        catch (Exception exception)
        {
          LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + listener + ":", exception);
        }
      }
    }
  }
}
