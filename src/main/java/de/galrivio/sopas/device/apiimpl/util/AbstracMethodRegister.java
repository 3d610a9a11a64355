/*
 * Forwards register-change events to the listeners of one method register. The four final
 * add/remove methods put argument and result listeners into the same
 * MethodRegisterListenerSupport, and subclasses call the protected fire methods when a register
 * changes. Each fire call walks the listener array and invokes every entry in turn. An exception
 * from one listener is logged and swallowed, so the remaining listeners are still notified.
 */
package de.galrivio.sopas.device.apiimpl.util;

import de.galrivio.sopas.device.api.DAMethodArgumentRegisterListener;
import de.galrivio.sopas.device.api.DAMethodResultRegisterListener;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAMethodRegisterListener;
import de.galrivio.sopas.device.api.IDANode;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation of {@link IDALegacyMethodRegister}. The class just keeps track of listeners and helps to
 * fire the corresponding events.
 */
public abstract class AbstracMethodRegister implements IDALegacyMethodRegister {
    /**
     * Also used by the nested support class to log, at SEVERE, exceptions thrown by listeners.
     */
    private static final Logger LOG = Logger.getLogger(AbstracMethodRegister.class.getName());

    protected AbstracMethodRegister() {
        super();
    }

    /**
     * Argument and result listeners both land in this one list, so each fire method iterates all
     * of them. The field is final, so the list reference cannot be replaced after construction.
     */
    protected final MethodRegisterListenerSupport m_listeners   = new MethodRegisterListenerSupport();


    /**
     * Subclasses call this after an argument register changes; it delegates to the shared listener
     * support.
     */
    protected void fireArgumentRegisterChanged(IDAMethod sender, IDANode argNode) {
        m_listeners.fireArgumentRegisterChanged(sender, argNode);
    }

    protected void fireResultRegisterChanged(IDAMethod sender, IDANode resultNode) {
        m_listeners.fireResultRegisterChanged(sender, resultNode);
    }


    @Override
    public final void addMethodArgumentRegisterListener(DAMethodArgumentRegisterListener listener) {
        m_listeners.addListener(listener);
    }

    @Override
    public final void addMethodResultRegisterListener(DAMethodResultRegisterListener listener) {
        m_listeners.addListener(listener);
    }

    @Override
    public final void removeMethodArgumentRegisterListener(DAMethodArgumentRegisterListener listener) {
        m_listeners.removeListener(listener);
    }

    @Override
    public final void removeMethodResultRegisterListener(DAMethodResultRegisterListener listener) {
        m_listeners.removeListener(listener);
    }



    static class MethodRegisterListenerSupport extends DACidItemListenerSupport<IDAMethodRegisterListener> {

        public MethodRegisterListenerSupport() {
            // No callback is passed, so the has-listener notifications of DACidItemListenerSupport
            // are skipped: its fireHasListenerChanged does nothing when the callback is null.
            super(null);
        }

        public void fireResultRegisterChanged(IDAMethod sender, IDANode resultNode) {
            Object[] list = getListenerArray();
            if (list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    IDAMethodRegisterListener l = (IDAMethodRegisterListener) list[i];
                    // The try sits inside the loop, so one failing listener does not stop the
                    // others; its failure is only logged.
                    try {
                        l.resultRegisterChanged(sender, resultNode);
                    } catch (Exception e) {
                        LOG.log(Level.SEVERE, "Error while notifying DAMethodRegisterListener " + l + ":", e);
                    }
                }
            }
        }

        public void fireArgumentRegisterChanged(IDAMethod sender, IDANode argNode) {
            Object[] list = getListenerArray();
            if (list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    IDAMethodRegisterListener l = (IDAMethodRegisterListener) list[i];
                    try {
                        l.argumentRegisterChanged(sender, argNode);
                    } catch (Exception e) {
                        LOG.log(Level.SEVERE, "Error while notifying DAMethodRegisterListener " + l + ":", e);
                    }
                }
            }
        }
    }
}
