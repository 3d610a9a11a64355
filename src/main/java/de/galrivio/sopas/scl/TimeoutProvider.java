package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;

/**
 * Provider for timeouts to be used in scl.
 */
public class TimeoutProvider
{
    /**
     * Create <code>TimeoutProvider</code>.
     */
    public TimeoutProvider()
    {

    }

    /**
     * Get timeout to be used for reading a variable.
     * 
     * @param device Device to get timeout for.
     * @param variableName Variable name to get timeout for.
     * @param timeout Currently set timeout.
     * @return Timeout to be used.
     */
    public int getReadVariableTimeout(IDADevice device, String variableName, int timeout)
    {
        // Every method in this class returns the given timeout unchanged. A subclass that
        // overrides one of them changes only that timeout.
        return timeout;
    }

    /**
     * Get timeout to be used for writing a variable.
     * 
     * @param device Device to get timeout for.
     * @param variableName Variable name to get timeout for.
     * @param argument Argument to be written.
     * @param timeout Currently set timeout.
     * @return Timeout to be used.
     */
    public int getWriteVariableTimeout(IDADevice device, String variableName, IDANode argument, int timeout)
    {
        return timeout;
    }

    /**
     * Get timeout to be used for executing a method.
     * 
     * @param device Device to get timeout for.
     * @param methodName Method name to get timeout for.
     * @param argument Argument for method.
     * @param timeout Currently set timeout.
     * @return Timeout to be used.
     */
    public int getMethodExecutionTimeout(IDADevice device, String methodName, IDANode argument, int timeout)
    {
        return timeout;
    }

    /**
     * Get timeout to be used for executing a method.
     * 
     * @param device Device to get timeout for.
     * @param methodName Method name to get timeout for.
     * @param argument Argument for method.
     * @param timeout Currently set timeout.
     * @param idleTimeout Idle timeout; ignored by default.
     * @return Timeout to be used.
     */
    public int getMethodExecutionTimeout(IDADevice device, String methodName, IDANode argument, int timeout, int idleTimeout)
    {
        // idleTimeout is dropped and the four-argument overload decides. A subclass that overrides
        // only that overload therefore also changes the result of this call.
        return getMethodExecutionTimeout(device, methodName, argument, timeout);
    }

    /**
     * Get timeout to be used for polling when a method returns asynchronously.
     * 
     * @param device Device to get timeout for.
     * @param timeout Currently set timeout.
     * @return Timeout to be used.
     */
    public int getAsyncPollingTimeout(IDADevice device, int timeout)
    {
        return timeout;
    }

    /**
     * Get timeout to measure the time needed to transfer (write argument, execute method, read
     * result).
     * 
     * @param transferDuration Time needed to transfer in milliseconds.
     * @return Timeout to be used.
     */
    public int getMaximumTransferDuration(int transferDuration)
    {
        // The duration is returned unchanged, still in milliseconds.
        return transferDuration;
    }

    /**
     * Get timeout to be used when waiting for a method response.
     * 
     * @param device Device to get timeout for.
     * @param entityName Variable or method name to get timeout for.
     * @param argument Argument to be written.
     * @param timeout Currently set timeout.
     * @return Timeout to be used.
     */
    public int getMethodResponseTimeout(IDADevice device, String entityName, IDANode argument, int timeout)
    {
        return timeout;
    }

    /**
     * Get timeout to be used for terminating a method.
     * 
     * @param device Device to get timeout for.
     * @param entityName Variable or method name to get timeout for.
     * @param timeout Currently set timeout.
     * @return Timeout to be used.
     */
    public int getTerminateMethodTimeout(IDADevice device, String entityName, int timeout)
    {
        return timeout;
    }

    /**
     * Get timeout to be used for setting an event state.
     * 
     * @param device Device to get timeout for.
     * @param eventName Event name to get timeout for.
     * @param timeout Currently set timeout.
     * @return Timeout to be used.
     */
    public int getSetEventStateTimeout(IDADevice device, String eventName, int timeout)
    {
        return timeout;
    }
}
