package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;

/**
 * This class supports a number of <tt>IDatagramListener</tt> instances,
 * dispatching calls to all of them.
 */
final class DatagramListenerSupport
				extends ListenerSupport<IDatagramListener>
{
	/**
	 * Dispatches the <tt>onReceive</tt> call to all listeners in reverse order.
	 * 
	 * @param data Data received.
	 * @see IDatagramListener#onReceive(ByteBuffer)
	 */
	void onReceive(final ByteBuffer data)
	{
		Object[] la;
		// The listener array is taken under the lock, but listeners run outside it. Listeners may
		// therefore add or remove listeners during dispatch.
		synchronized (this) // guarantee real copy 
		{
			la = getListenerArray();
		}
		final int sz = la.length;
		if (sz == 0)
		{
			return;
		}
		else if (sz == 1)
		{
			onReceive0((IDatagramListener)la[0], data);
			return;
		}
		// Dispatch runs from the last array element to the first. A listener that throws stops the
		// remaining ones.
		for (int i = la.length - 1; i >= 0; --i)
		{
			onReceive0((IDatagramListener)la[i], data);
		}
	}
	
	
	private void onReceive0(final IDatagramListener dl, final ByteBuffer data)
	{
		dl.onReceive(data);
	}
}
