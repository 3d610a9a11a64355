package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

import java.util.logging.Logger;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;

/**
 * API class to represent a (smart)card
 * 
 * This class is not thread safe and requires explicit synchronization by the
 * user!
 * 
 */
public class SICKSmartCard
{
    private static final Logger LOG = Logger.getLogger(SICKSmartCard.class.getName());

    private Card                m_card;

    /**
     * Every call delegates to this card, so a null card makes each method fail except
     * getBasicChannel and openLogicalChannel.
     */
    public SICKSmartCard(Card card)
    {
        m_card = card;
    }

    public void beginExclusive() throws SmartcardException
    {
        LOG.finest("beginExclusive");
        try
        {
            m_card.beginExclusive();
        }
        catch (CardException e)
        {
            // Each wrapper rethrows CardException as SmartcardException with it as the cause, so
            // callers handle only one checked type.
            throw new SmartcardException(e);
        }
    }

    /**
     * reset goes to Card.disconnect unchanged; true asks for the card to be reset after
     * disconnecting.
     */
    public void disconnect(boolean reset) throws SmartcardException
    {
        LOG.finest("disconnect");
        try
        {
            m_card.disconnect(reset);
        }
        catch (CardException e)
        {
            throw new SmartcardException(e);
        }
    }

    /**
     * Pairs with beginExclusive; the exclusive access is released by the underlying card.
     */
    public void endExclusive() throws SmartcardException
    {
        LOG.finest("endExclusive");
        try
        {
            m_card.endExclusive();
        }
        catch (CardException e)
        {
            throw new SmartcardException(e);
        }
    }

	public ATR getATR() {
		LOG.finest("getATR");
		// According to the specification, the ATR of the m_card must be non-null/available in this condition
		return m_card.getATR();
	}

    /**
     * No basic channel is provided by this class; this function always returns null and should not be used.
     * 
     * @return always null
     */
    public CardChannel getBasicChannel()
    {
        LOG.finest("getBasicChannel");
        return null;
    }

    /**
     * No logical channel is provided by this class; this function always returns null and should not be used.
     * 
     * @return always null
     * @throws SmartcardException
     */
    public CardChannel openLogicalChannel() throws SmartcardException
    {
        LOG.finest("openLogicalChannel");
        return null;
    }

    public String getProtocol()
    {
        LOG.finest("getProtocol");
        return m_card.getProtocol();
    }
    
    /**
     * The control code and command bytes go to the card unchanged, and its response bytes are
     * returned as received.
     */
    public byte[] transmitControlCommand(int controlCode, byte[] command) throws SmartcardException
    {
        LOG.finest("transmitControlCommand");
        try
        {
            return m_card.transmitControlCommand(controlCode, command);
        }
        catch (CardException e)
        {
            throw new SmartcardException(e);
        }
    }
    
}
