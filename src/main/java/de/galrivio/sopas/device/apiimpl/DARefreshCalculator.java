/*
 * Tracks the refresh instructions requested for one item and picks the one with the smallest
 * period as current. addRefreshInstruction and removeRefreshInstruction change the list under the
 * object's lock and then call updateCurrentRefreshInstruction. That method calls the abstract
 * currentRefreshInstructionChanged only when the chosen instruction really changes. Subclasses use
 * the protected listener support to pass that change on to IDARefreshInstructionListener objects,
 * keyed by a variable or an event.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshCalculator;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is an abstract base implementation of an {@link IDARefreshCalculator}.
 * It contains the default functionality for RefreshInstructionListener support
 * and keeps the list of added RefreshInstructions. It also calculates
 * the current RefreshInstruction. Subclasses just have to override:
 * <ul>
 *   <li>{@link #currentRefreshInstructionChanged(DARefreshInstruction)}</li>
 * </ul>
 * 
 */
abstract class DARefreshCalculator implements IDARefreshCalculator
{
    protected static final Logger        LOG                         = Logger.getLogger( DARefreshCalculator.class.getName() );

    protected final RefreshInstructionListenerSupport m_listenerSupport   = new RefreshInstructionListenerSupport();
    /**
     * Kept in ascending period order so that index 0 is the current instruction; duplicates are
     * allowed, so an instruction added twice must be removed twice before it stops counting.
     */
    private final List<DARefreshInstruction> m_refreshInstructions = new ArrayList<DARefreshInstruction>();
    private final Comparator<DARefreshInstruction>            m_refreshInstructionComparator = new RefreshInstructionComparator(); 
    /**
     * Null while no instruction is held; getCurrentRefreshInstruction reads it without taking the
     * lock.
     */
    private DARefreshInstruction               m_currentRefreshInstruction;
    
	public final void addRefreshInstructionListener(final IDARefreshInstructionListener listener)
    {
        m_listenerSupport.addListener(listener);
    }

    public final void removeRefreshInstructionListener(final IDARefreshInstructionListener listener)
    {
        m_listenerSupport.removeListener(listener);
    }

    public final DARefreshInstruction getCurrentRefreshInstruction()
    {
        return m_currentRefreshInstruction;
    }

    /**
     * The subclass callback runs while this object's lock is still held, so listener code reached
     * from it runs under that lock too.
     */
    final synchronized void addRefreshInstruction( final DARefreshInstruction refreshInstruction) 
    {
        m_refreshInstructions.add(refreshInstruction);
        updateCurrentRefreshInstruction(true);
    }

    final synchronized void removeRefreshInstruction( final DARefreshInstruction refreshInstruction)
    {
        // List.remove drops only the first equal element and leaves the remaining order intact, so
        // no re-sort is needed afterwards.
        m_refreshInstructions.remove(refreshInstruction);
        updateCurrentRefreshInstruction(false);
    }

    /**
     * Example: adding periods 500 then 100 sorts the list to [100, 500] and makes 100 current with
     * one callback; removing 100 leaves [500], which becomes current with a second callback;
     * removing 500 too empties the list and gives a callback with null.
     */
    private void updateCurrentRefreshInstruction(final boolean sort)
    {
        if (sort)
        {
            LOG.log(Level.FINEST, "Sort list of RefreshInstructions");
            Collections.sort(m_refreshInstructions, m_refreshInstructionComparator);
        }

        // the instruction with the shortest period is the current one
        final DARefreshInstruction newInstruction;
        if (!m_refreshInstructions.isEmpty())
        {
            newInstruction = m_refreshInstructions.get(0);
        }
        else
        {
            newInstruction = null;
        }
        
        // is there a new RefreshInstruction?
        if (m_currentRefreshInstruction != newInstruction && (m_currentRefreshInstruction == null || !m_currentRefreshInstruction.equals(newInstruction)))
        {
            m_currentRefreshInstruction = newInstruction;
            currentRefreshInstructionChanged(m_currentRefreshInstruction);
        }
    }
    
    public List<IDARefreshInstructionListener> getListeners() 
    {
    	return m_listenerSupport.getListenerList();
    }
    
    /**
     * This is an internal method to call when the current RefreshInstruction has changed. 
     * Subclasses should implement there behavior here.
     * @param refreshInstruction The new {@link DARefreshInstruction} 
     */
    protected abstract void currentRefreshInstructionChanged(DARefreshInstruction refreshInstruction);
    
    private static class RefreshInstructionComparator implements Comparator<DARefreshInstruction>
    {
        public int compare(final DARefreshInstruction o1, final DARefreshInstruction o2)
        {
            // Negative when o1 has the smaller period, so the sort puts the shortest period first.
            return o1.getPeriod() - o2.getPeriod();
        }
    }
    
    protected static class RefreshInstructionListenerSupport extends ListenerSupport<IDARefreshInstructionListener>
    {
        void fireRefreshInstructionChanged( final IDAVariable variable, final DARefreshInstruction refreshInstruction)
        {
            for (final IDARefreshInstructionListener listener : getListeners())
            {
                listener.currentRefreshInstructionChanged(variable, refreshInstruction);
            }
        }
        void fireRefreshInstructionChanged( final IDAEvent event, final DARefreshInstruction refreshInstruction)
        {
            for (final IDARefreshInstructionListener listener : getListeners())
            {
                listener.currentRefreshInstructionChanged(event, refreshInstruction);
            }
        }
        private List<IDARefreshInstructionListener> getListenerList() {
        	return super.getListeners();
        }
    }
}
