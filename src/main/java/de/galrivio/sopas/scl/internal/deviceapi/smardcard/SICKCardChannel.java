/*
 * Wraps a javax.smartcardio CardChannel behind calls that throw SmartcardException. close, getCard
 * and getChannelNumber forward to the wrapped channel.
 */
package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

import java.nio.ByteBuffer;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

public class SICKCardChannel {

    private CardChannel m_delegate;

    public SICKCardChannel(CardChannel delegate) {
        m_delegate = delegate;
    }

    public void close() throws SmartcardException {
        try {
            // A CardException from closing is rethrown wrapped, keeping the original as cause.
            m_delegate.close();
        } catch (CardException e) {
            throw new SmartcardException(e);
        }
    }

    public SICKSmartCard getCard() {
        // Builds a new SICKSmartCard wrapper on each call around the channel's card.
        return new SICKSmartCard(m_delegate.getCard());
    }

    public int getChannelNumber() {
        return m_delegate.getChannelNumber();
    }

    public int transmit(final ByteBuffer command, final ByteBuffer response) throws SmartcardException {
        return 0;
    }

    public ResponseAPDU transmit(final CommandAPDU command) throws SmartcardException {
        return null;
    }
}
