/*
 * Wraps a method so that each invocation first checks that the device is online. The context's
 * connection observer then decides what happens to the outcome: return it, throw the caught
 * exception, or retry the whole call. Without an observer the result or exception passes straight
 * through, and every other call goes to the delegate unchanged.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.internal.IDeviceContext;

import java.util.List;

final class MethodWrapper implements IDAMethod {
            
    private final IDAMethod       m_delegate;
    private final List<Integer>   m_hubAddress;
    private final IDeviceContext  m_context;
    
    public MethodWrapper(final IDAMethod delegate, final List<Integer> hubAddress, final IDeviceContext context) {
        m_delegate    = delegate;
        m_hubAddress  = hubAddress;
        m_context     = context;
    }

    @Override
    public IDANode invoke(IDANode args) throws DAException {
        DAException daExcep = null;
        IDANode    rResult  = null;

        while (true) {
            // Reset on each pass so that a retry never reports the previous attempt's result or
            // exception.
            daExcep = null;
            rResult = null;
            try {
                // The offline check throws inside the try, so it reaches the observer like any
                // failure of the delegate.
                if(!m_context.getOnlineState()) {
                    throw new DAException("The device "+m_context.getDeviceInfo()+" has the online state "+m_context.getOnlineState()+". Invoking a method is not permitted.");
                }
                rResult = m_delegate.invoke(args);
            }
            catch (DAException xcption) {
                daExcep = xcption;
            }

            // The observer is fetched anew on each pass, so setting or removing it during a retry
            // takes effect on the next round.
            final ConnectionObserver observer = m_context.getConnectionObserver();
            if (observer == null) {
                break;
            } else {
                // call specific observer method
                final ConnectionObserver.Instruction  instruction = observer.reportInvokeMethod(m_hubAddress, this, args, rResult, daExcep);
                switch (instruction) {
                case PASS:
                    // PASS returns the result as it is, which is null if the attempt failed.
                    return rResult;
                case THROW:
                    throw daExcep;
                // Any other instruction repeats the online check and the invocation with the same
                // arguments, with no limit on the number of rounds.
                default:
                    continue;
                }
            }
        }
        // Reached only when no observer is set.
        if (daExcep != null) {
            throw daExcep;
        }
        return rResult;
    }

    @Override
    public IDANode createArgs() {
        return m_delegate.createArgs();
    }

    @Override
    public IDANode createResult() {
        return m_delegate.createResult();
    }

    @Override
    public void addMethodListener(final DAMethodListener listener) {
        m_delegate.addMethodListener(listener);
        
    }

    @Override
    public void removeMethodListener(final DAMethodListener listener) {
        m_delegate.removeMethodListener(listener);
    }

    @Override
    public DAMethodState getMethodState() {
        return m_delegate.getMethodState();
    }

    @Override
    public String getName() {
        return m_delegate.getName();
    }

    int getIndex() {
        // Requires the delegate to be a MethodImpl, as ItemFactory.createMethod supplies.
        return ((MethodImpl)m_delegate).getIndex();
    }

    @Override
    public DAUserLevel getUserLevel() {
        return m_delegate.getUserLevel();
    }

    @Override
    public void interrupt() throws DAException {
        m_delegate.interrupt();
    }

    @Override
    public boolean isAvailable() {
        return m_delegate.isAvailable();
    }
}
