/*
 * Carries an SpcErrorReason and string arguments for an import failure. The arguments either fill
 * a caller's message pattern through createMessage or are listed in getMessage.
 */
package de.galrivio.sopas.zero.apiimpl.spc.serialisation;

import java.text.MessageFormat;

public class ImportException extends Exception {

	private final SpcErrorReason m_reason;
	private final Object[] m_args;

	public ImportException(final SpcErrorReason reason, final Throwable cause, final String... args) {
		// Passes no detail text; getMessage builds the text from the reason and arguments instead.
		super(null, cause);
		m_reason = reason;
		m_args = args;
	}

	public ImportException(final SpcErrorReason reason, final String... args) {
		m_reason = reason;
		m_args = args;
	}

	public SpcErrorReason getReason() {
		return m_reason;
	}

	public String createMessage(final String pattern) {
		return MessageFormat.format(pattern, m_args);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// For reason R with arguments a and b this returns "R, a, b"; with no arguments it returns
		// just "R".
		final StringBuilder sb = new StringBuilder();
		sb.append(m_reason.name());
		for (final Object arg : m_args) {
			sb.append(", "); //$NON-NLS-1$
			sb.append(arg);
		}
		return sb.toString();
	}
}
