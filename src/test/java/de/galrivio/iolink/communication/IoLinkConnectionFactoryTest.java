package de.galrivio.iolink.communication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IoLinkConnectionFactoryTest {

    @Test
    public void findsNoMasterWithoutDrivers() {
        assertTrue(IoLinkConnectionFactory.findConnectionIds().isEmpty());
    }

    @Test
    public void channelIdsReadBackIncludingTheLegacyTmgName() {
        final ConnectionId tmg = new ConnectionId(ConnectionType.TMG_BOX, "COM3");
        assertEquals("TMG_BOX_2::COM3", tmg.toLegacyChannelIdString());
        assertEquals(tmg, ConnectionId.fromChannelIdString(tmg.toLegacyChannelIdString()));
        assertEquals(tmg, ConnectionId.fromChannelIdString(tmg.toChannelIdString()));
        final ConnectionId siLink = new ConnectionId(ConnectionType.SILINK_BOX, "FT::1");
        assertEquals(siLink, ConnectionId.fromChannelIdString(siLink.toLegacyChannelIdString()));
    }
}
