package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAEvent;

import java.util.logging.Level;

/**
 * Refresh calculator for an event. Changes of the current refresh
 * instruction are logged and forwarded to the registered listeners.
 */
public class DAEventRefreshCalculator extends DARefreshCalculator
{
  /**
   * The device event that is associated with this refresh calculator.
   */
  private final IDAEvent m_event;
  
  /**
   * Construct a new refresh calculator for the given event.
   * @param event the event associated with this refresh calculator, not <code>null</code>
   */
  DAEventRefreshCalculator(IDAEvent event)
  {
    super();
    // Null is rejected here so that currentRefreshInstructionChanged can use m_event without a
    // check.
    if (event == null)
    {
      throw new IllegalArgumentException("Argument 'variable' must not be NULL!");
    }
    m_event = event;
  }
  
  /**
   * This method is called when the refresh instruction has changed.
   * The new instruction is sent to all registered refresh instruction listeners. 
   * @param instruction the refresh instruction to send
   */
  protected void currentRefreshInstructionChanged(DARefreshInstruction instruction)
  {
    // The message, including the getName call, is built only when FINEST is enabled.
    if (LOG.isLoggable(Level.FINEST))
    {
      StringBuilder text = new StringBuilder();
      // A null instruction stands for no refresh and is logged as "NoRefresh".
      text.append("New RefreshInstruction ").append(instruction != null ? instruction.toString() : "NoRefresh").append(" for event ").append(m_event.getName());
      LOG.log(Level.FINEST, text.toString());
    }
    
    // A null instruction is passed on to the listeners unchanged.
    m_listenerSupport.fireRefreshInstructionChanged(m_event, instruction);
  }
}
