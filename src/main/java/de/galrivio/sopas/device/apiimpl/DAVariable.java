/*
 * Base for device variables: it holds a per-variable refresh calculator and a set of variable
 * listeners, and it gives subclasses protected fire methods that fan state changes out to those
 * listeners. Refresh instructions pass through addRefreshInstruction and removeRefreshInstruction,
 * which reject EVENT for variables that do not provide events and otherwise hand the instruction
 * to the calculator. The calculator then notifies its own refresh listeners with this variable.
 * Each fire method calls every registered listener in turn and logs an Exception from one of them
 * rather than rethrowing it, so a failing listener does not keep the rest from being told.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshCalculator;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is an abstract base implementation of an {@link IDAVariable}. It contains the default
 * implementation for RefreshInstruction support, VariableListener support and the internal methods
 * for firing changes to the VariableListenerSupport. Subclasses implement among others <ul>
 * <li>{@link #getName()}</li> <li>
 * {@link #isEventProvided()}</li> </ul>
 * 
 */
public abstract class DAVariable implements IDAVariable
{
    private static final Logger LOG               = Logger.getLogger(DAVariable.class.getName());

    /**
     * Built in the field initializer with this, before any subclass constructor runs; the
     * calculator constructor only checks for null and stores the reference, so nothing in the
     * subclass is touched yet.
     */
    private final DARefreshCalculator        m_refreshCalculator = new DAVariableRefreshCalculator(this);
    /**
     * Listeners for value and state changes, kept apart from the refresh instruction listeners
     * held by the calculator.
     */
    private final VariableListenerSupport         m_listeners         = new VariableListenerSupport();

    protected DAVariable()
    {
    }

    /**
     * Callers use this to reach the calculator that reports refresh instruction changes for this
     * variable.
     */
    protected IDARefreshCalculator getRefreshCalculator()
    {
        return m_refreshCalculator;
    }

    /**
     * EVENT is compared by reference and refused with DAInvalidTypeException when isEventProvided
     * is false, before the calculator sees it; any other instruction is accepted, and the
     * calculator may then tell its listeners that the current instruction changed.
     */
    public final void addRefreshInstruction( final DARefreshInstruction refreshInstruction) throws DAInvalidTypeException
    {
        if (!isEventProvided() && refreshInstruction == DARefreshInstruction.EVENT)
        {
            throw new DAInvalidTypeException("Variable doesn't support event based refresh: " + getName());
        }

        m_refreshCalculator.addRefreshInstruction(refreshInstruction);
    }

    /**
     * Uses the same EVENT check as addRefreshInstruction, so removing EVENT from a variable
     * without events throws instead of being ignored.
     */
    public final void removeRefreshInstruction( final DARefreshInstruction refreshInstruction) throws DAInvalidTypeException 
    {
        if (!isEventProvided() && refreshInstruction == DARefreshInstruction.EVENT)
        {
            throw new DAInvalidTypeException("Variable doesn't support event based refresh: " + getName());
        }

        m_refreshCalculator.removeRefreshInstruction(refreshInstruction);
    }

    public final void addVariableListener(final DAVariableListener listener)
    {
        m_listeners.addListener(listener);
    }

    public final void removeVariableListener(final DAVariableListener listener)
    {
        m_listeners.removeListener(listener);
    }

    /**
     * The protected fire methods only forward to the inner listener support; subclasses call them
     * when they detect the matching change, and this class never calls them itself.
     */
    protected final void fireAvailableChanged(final boolean available)
    {
        m_listeners.fireAvailableChanged(available);
    }

    protected final void fireConsistentChanged(final boolean consistent)
    {
        m_listeners.fireConsistentChanged(consistent);
    }

    protected final void fireSynchronChanged(final boolean synchron)
    {
        m_listeners.fireSynchronChanged(synchron);
    }

    protected final void fireModifiedChanged(final boolean modified)
    {
        m_listeners.fireModifiedChanged(modified);
    }

    protected final void fireReplayActiveChanged(final boolean replayActive)
    {
        m_listeners.fireReplayActiveChanged(replayActive);
    }

    protected final void fireWritableChanged(final boolean writable)
    {
        m_listeners.fireWritableChanged(writable);
    }

    protected final void fireValueChanged( final IDANode valueNode )
    {
        m_listeners.fireValueChanged(valueNode);
    }

    /**
     * Defaults to true; it is not final, so subclasses may report the variable as unavailable.
     */
    public boolean isAvailable()
    {
        return true;
    }

    /**
     * Inner rather than static, so each notification can pass the owning variable as
     * DAVariable.this.
     */
    private class VariableListenerSupport extends ListenerSupport<DAVariableListener>
    {
        public void fireValueChanged(final IDANode valueNode)
        {
            // Works on the array from getListenerArray; the cast below relies on every entry being
            // a DAVariableListener, which holds because only addVariableListener adds them.
            final Object[] listenerList = getListenerArray();
            if (listenerList.length > 0)
            {
                for (int i = 0; i < listenerList.length; ++i)
                {
                    final DAVariableListener listener = (DAVariableListener)listenerList[i];
                    try
                    {
                        listener.valueChanged(DAVariable.this, valueNode);
                    }
                    catch (final Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + listener + ":", e);
                    }
                }
            }
        }

        /**
         * Same pattern as fireValueChanged: each listener gets this variable and the new flag, and
         * an Exception from one is logged without stopping the rest.
         */
        public void fireAvailableChanged(final boolean available)
        {
            final Object[] listenerList = getListenerArray();
            if (listenerList.length > 0)
            {
                for (int i = 0; i < listenerList.length; ++i)
                {
                    final DAVariableListener listener = (DAVariableListener)listenerList[i];
                    try
                    {
                        listener.availableChanged(DAVariable.this, available);
                    }
                    catch (final Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + listener + ":", e);
                    }
                }
            }
        }

        /**
         * Passes the new consistent flag to each listener, with the same per-listener error
         * handling.
         */
        public void fireConsistentChanged(final boolean consitent)
        {
            final Object[] listenerList = getListenerArray();
            if (listenerList.length > 0)
            {
                for (int i = 0; i < listenerList.length; ++i)
                {
                    final DAVariableListener listener = (DAVariableListener)listenerList[i];
                    try
                    {
                        listener.consistentChanged(DAVariable.this, consitent);
                    }
                    catch (final Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + listener + ":", e);
                    }
                }
            }
        }

        /**
         * Reports the new synchron flag to each listener; exceptions are logged one listener at a
         * time.
         */
        public void fireSynchronChanged(final boolean synchron)
        {
            final Object[] listenerList = getListenerArray();
            if (listenerList.length > 0)
            {
                for (int i = 0; i < listenerList.length; ++i)
                {
                    final DAVariableListener listener = (DAVariableListener)listenerList[i];
                    try
                    {
                        listener.synchronChanged(DAVariable.this, synchron);
                    }
                    catch (final Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + listener + ":", e);
                    }
                }
            }
        }

        /**
         * Reports the modified flag; a listener throwing an Exception does not block later
         * listeners.
         */
        public void fireModifiedChanged(final boolean modified)
        {
            final Object[] listenerList = getListenerArray();
            if (listenerList.length > 0)
            {
                for (int i = 0; i < listenerList.length; ++i)
                {
                    final DAVariableListener listener = (DAVariableListener)listenerList[i];
                    try
                    {
                        listener.modifiedChanged(DAVariable.this, modified);
                    }
                    catch (final Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + listener + ":", e);
                    }
                }
            }
        }

        /**
         * Reports whether replay is active, with the same logging of listener exceptions.
         */
        public void fireReplayActiveChanged(final boolean replayActive)
        {
            final Object[] listenerList = getListenerArray();
            if (listenerList.length > 0)
            {
                for (int i = 0; i < listenerList.length; ++i)
                {
                    final DAVariableListener listener = (DAVariableListener)listenerList[i];
                    try
                    {
                        listener.replayActiveChanged(DAVariable.this, replayActive);
                    }
                    catch (final Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + listener + ":", e);
                    }
                }
            }
        }

        /**
         * Reports the writable flag to each listener in the same way.
         */
        public void fireWritableChanged(final boolean writable)
        {
            final Object[] listenerList = getListenerArray();
            if (listenerList.length > 0)
            {
                for (int i = 0; i < listenerList.length; ++i)
                {
                    final DAVariableListener listener = (DAVariableListener)listenerList[i];
                    try
                    {
                        listener.writableChanged(DAVariable.this, writable);
                    }
                    catch (final Exception e)
                    {
                        LOG.log(Level.SEVERE, "Error while notifying DAVariableListener " + listener + ":", e);
                    }
                }
            }
        }
    }
}
