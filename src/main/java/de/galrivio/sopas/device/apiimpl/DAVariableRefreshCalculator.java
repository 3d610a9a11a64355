/*
 * Refresh calculator bound to one variable: when its current instruction changes, it logs the
 * change and tells every refresh instruction listener, passing the variable.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.logging.Level;

final class DAVariableRefreshCalculator extends DARefreshCalculator
{
	private final IDAVariable m_variable;

	DAVariableRefreshCalculator( final IDAVariable variable )
	{
		super();
		// Rejects null at once, since the callback below reads the variable's name and passes the
		// variable to listeners.
		if ( variable == null )
			throw new IllegalArgumentException( "Argument 'variable' must not be NULL!" );
		m_variable = variable;
	}

	@Override
	protected void currentRefreshInstructionChanged( final DARefreshInstruction refreshInstruction )
	{
		// Guarded so the message is only built when FINEST is enabled; a null instruction is
		// logged as NoRefresh.
		if ( LOG.isLoggable( Level.FINEST ) )
		{
			StringBuilder sb = new StringBuilder( "New RefreshInstruction " );
			sb.append( ( refreshInstruction != null ? refreshInstruction.toString() : "NoRefresh" ) );
			sb.append( " for variable " ).append( m_variable.getName() );
			LOG.log( Level.FINEST, sb.toString() );
		}

		this.m_listenerSupport.fireRefreshInstructionChanged( m_variable, refreshInstruction );
	}
}
