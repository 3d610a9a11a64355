/*
 * Decides, for each read or write report, whether the caller should pass the result on, retry or
 * throw, so that a failing variable is retried before its exception surfaces. Reads and writes
 * share one memory of the last failing hub address and variable name, plus a failure count. A
 * success of any variable clears that memory, and so does giving up.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.List;

/**
 * Special SOPAS ET communication layer needs on top of ConnectionObserver.
 * <p>
 * SOPAS ET does not use response classes but exceptions to signal problems.
 */
final class SopasETObserver extends ConnectionObserver
{
    SopasETObserver()
    {
        // Starts with no remembered failure, so the first error on any variable counts as a new
        // occurrence.
        reset();
    }

    //--------------------------------------------------------------------------
    // instructions
    //--------------------------------------------------------------------------
    @Override
    public Instruction reportReadVariable(List<Integer> hubAddress, IDAVariable var, IDANode res, DAException exception)
    {
        // The res argument plays no part in the decision.
        return report0(hubAddress, var, exception);
    }

    /**
     * Writes share the read counter, so failures of one variable at one hub count together whether
     * they came from reads or writes.
     */
    @Override
    public Instruction reportWriteVariable(List<Integer> hubAddress, IDAVariable var, IDANode res, DAException exception)
    {
        return report0(hubAddress, var, exception);
    }

    //--------------------------------------------------------------------------
    // private
    //--------------------------------------------------------------------------

    private Instruction report0(List<Integer> hubAddress, IDAVariable var, DAException exception)
    {
        if (exception != null)
        {
            // The hub address lists compare element by element. While nothing is remembered the
            // stored address is null, so equals is false and the error counts as new.
            if (hubAddress.equals(m_lastHubAdress) && var.getName().equals(m_lastElementName))
            {
                // repeat occurrence: increase fail count
                m_failCount++;

                // With MAX_FAIL_COUNT at 3, three consecutive failures of the same variable give
                // RETRY, RETRY, THROW. A failure of another variable in between restarts the count
                // at 1.
                if (m_failCount >= MAX_FAIL_COUNT)
                {
                    // The state is cleared before throwing, so the next report, even for the same
                    // variable, starts a fresh count.
                    reset();
                    return Instruction.THROW;
                }
            }
            else
            {
                // new error occurrence: reset fail count
                m_lastHubAdress = hubAddress;
                m_lastElementName = var.getName();

                m_failCount = 1;
            }

            return Instruction.RETRY;
        }
        else
        {
            // Any success, even for a different variable, clears the failure history.
            reset();
            return Instruction.PASS;
        }
    }

    private void reset()
    {
        m_lastHubAdress = null;
        m_lastElementName = null;
        m_failCount = 0;
    }

    //--------------------------------------------------------------------------
    // fields
    //--------------------------------------------------------------------------
    private static final int MAX_FAIL_COUNT = 3;

    private List<Integer> m_lastHubAdress;
    private String m_lastElementName;
    private int m_failCount;
}
