/*
 * Shared base for conditions that keeps listeners and tells them about state and availability
 * changes. Subclasses report changes through the protected fire methods, which forward to an inner
 * listener support object bound to this condition. Each registered listener is then called in turn
 * with this condition as the source.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DACidItemListener;
import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.apiimpl.interfaces.IHasListenerCallback;
import de.galrivio.sopas.device.apiimpl.util.DACidItemListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract representation of a condition, regardless of the implementation.
 * 
 */
public abstract class DACondition implements IDACondition,IHasListenerCallback {

	/**
	 * Use this logger.
	 */
	private static final Logger LOG = 
		Logger.getLogger(DACondition.class.getName());

	/**
	 * Support for listeners. 
	 */
	private final ConditionListenerSupport m_listeners
		= new ConditionListenerSupport();

	/**
	 * Registration goes through the support object that the fire methods read, and the final
	 * modifier keeps subclasses from bypassing it.
	 */
	public final void addConditionListener(DAConditionListener listener) {
		m_listeners.addListener(listener);
	}

	public final void removeConditionListener(DAConditionListener listener) {
		m_listeners.removeListener(listener);
	}

	protected final void fireAvailableChanged(boolean available) {
		m_listeners.fireAvailableChanged(available);
	}

	protected final void fireStateChanged(boolean state){
		m_listeners.fireStateChanged(state);
	}

	/**
	 * Always true unless a subclass overrides it.
	 */
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Inner class so it can pass the enclosing condition both to the superclass constructor and as
	 * the source of each callback.
	 */
	private final class ConditionListenerSupport extends DACidItemListenerSupport<DACidItemListener> {
		

		public ConditionListenerSupport() {
			super(DACondition.this);
		}
		
		/**
		 * Each listener is cast to DAConditionListener and called in its own try block, so an
		 * exception from one listener is logged at SEVERE and the remaining listeners are still
		 * notified.
		 */
		public void fireStateChanged(boolean state){
			final Object[] listeners = this.getListenerArray();
			if (listeners.length>0){

				for (int i = 0; i < listeners.length; i++) {
					DAConditionListener listener = (DAConditionListener) listeners[i];
					try {
						listener.stateChanged(DACondition.this, state);
					} catch (Exception e) {
						LOG.log(Level.SEVERE, "Error while notifying DAConditionListener "
								+ listener + ":", e);
					}
				}
				
			}
			
		}

		/**
		 * Same loop as fireStateChanged, delivering availableChanged instead.
		 */
		public void fireAvailableChanged(boolean available) {
			final Object[] listeners = super.getListenerArray();
			if (listeners.length>0){
					
				for (int i = 0; i < listeners.length; i++) {
					DAConditionListener listener = (DAConditionListener) listeners[i];
					try {
						listener.availableChanged(DACondition.this, available);
					} catch (Exception e) {
						LOG.log(Level.SEVERE, "Error while notifying DAConditionListener "
								+ listener + ":", e);
					}
				}
			}
		}
	}
}
