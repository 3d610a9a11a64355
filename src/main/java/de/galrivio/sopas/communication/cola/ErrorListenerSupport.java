package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ListenerSupport;

/**
 * Thread safe {@link IErrorListener} collection.
 */
public final class ErrorListenerSupport extends ListenerSupport<IErrorListener> {
	
	/**
	 * Creates a new instance.
	 */
	public ErrorListenerSupport() {
		// just an empty dummy
	}
	

	/**
	 * Notifies all registered listeners of the error, the last registered
	 * listener first.
	 */
	public void onError(String message, Throwable cause) {
		final Object[] listenerArray;
		synchronized (this) {
		    listenerArray = getListenerArray();
		}
		
		final int count = listenerArray.length;
		if (count == 0) {
			return; // nothing to be done
		}
		if (count == 1) {
			onError0((IErrorListener) listenerArray[0], message, cause);
			return; // nothing else to be done
		}
		
		for(int i = listenerArray.length - 1; i >= 0; i--) {
			final IErrorListener listener = (IErrorListener)listenerArray[i];
			onError0(listener, message, cause);
		}
	}

	private static void onError0(IErrorListener l, String message, Throwable cause) {
		l.onError(message, cause);
	}
}
