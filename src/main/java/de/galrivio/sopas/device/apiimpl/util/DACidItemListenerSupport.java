package de.galrivio.sopas.device.apiimpl.util;

import de.galrivio.sopas.device.apiimpl.interfaces.IHasListenerCallback;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Standard implementation of IHasListener.
 * 
 *
 */
public class DACidItemListenerSupport<T> extends ListenerSupport<T> {
    private static final Logger LOG = Logger.getLogger(DACidItemListenerSupport.class.getName());

	private final IHasListenerCallback m_callback;

    public DACidItemListenerSupport(IHasListenerCallback argCallback) {
		m_callback = argCallback;
	}

    /**
     * @return the number of listeners
     */
    public int size() {
        return getListenerArray().length;
    }
    
    /**
     * @return true if at least one listener is registered
     */
    public boolean hasListener() {
        return size() > 0 ? true : false;
    }

    @Override
    protected void reportAddingListener(T newListener) {
        // Relies on being called before the new listener is stored. Size 0 here means this is the
        // first listener, so true is fired only on the 0-to-1 step.
        if (size() == 0) { // ENABLE
        	fireHasListenerChanged(true);        
        }
    }
    
    @Override
    protected void reportRemovingListener(T currentListener) {
        // Fires false only when the one remaining listener is the one being removed. Removing an
        // unregistered listener leaves the flag alone.
        if ((size() == 1) && getListeners().contains(currentListener)) {
            // NOTE this works only if the current listener is not already removed
            fireHasListenerChanged(false);
        }   
    }

	private void fireHasListenerChanged(boolean newFlag) {
		// A null callback disables the notification. Callback exceptions are logged rather than
		// passed on to add or remove.
		if (m_callback!=null){
			try{
				m_callback.hasListenerChanged(newFlag);
			}catch (Exception e){
			   LOG.log(Level.SEVERE, "Error in listener: " + m_callback, e);
			}
		}
	}
}
