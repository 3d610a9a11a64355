/*
 * Connects refresh jobs, event workers and the device: jobs register and unregister event items
 * for a consumer, workers look up the consumer for an incoming identifier, and start and stop
 * switch all jobs on and off.
 */
package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;

/**
 * A refresh controller is responsible for updating IDAVariables.
 */
public interface IRefreshController {

    public IDARefreshInstructionListener getRefreshInstructionListener();

    public void registerEvent(
        IDACidItem item,
        IRefreshConsumer consumer
    ) throws DAException;

    public void unregisterEvent(
        IDACidItem item,
        IRefreshConsumer consumer
    ) throws DAException;

    /**
     * In RefreshController this returns null when no registered identifier matches.
     */
    public IRefreshConsumer lookup(
        ItemIdentifier eventIdentifier
    );

    public void start() throws DAException;
    public void stop() throws DAException;

}
