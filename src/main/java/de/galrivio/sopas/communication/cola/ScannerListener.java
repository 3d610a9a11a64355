/*
 * Empty callback hooks for a scan's progress, its results and sent or received packets; subclasses
 * override only those they need.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

public abstract class ScannerListener 
{
    public void progress( final int percent )
    {
        // hook 
    }

    public void reportResult( final IScanResult result )
    {
        // hook 
    }

    public void reportSentPacket( final ConnectInfo connectInfo, final ByteBuffer packet )
    {
        // hook 
    }

    public void reportReceivedPacket( final ConnectInfo connectInfo, final ByteBuffer packet )
    {
        // hook 
    }
}
