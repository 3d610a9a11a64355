package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/*
 * Enthält Informationen zur Verbindung, die mehr als nur ein choice-Element haben können,
 * z.B. eine Liste von IP-Adressen für ethernet-IP.
 */
public final class ScanInfo extends CommInfo
{
    public ScanInfo( final Map<String, Object> map )
    {
        super( map );
    }

    /**
     * Every key must be in ALL_KEYS, and every value must be a non-null String or Collection.
     * Collection values are the variable keys that expand() later splits.
     */
    @Override
    protected final void verifyContent( final Map<String, ? extends Object> map )
    {
        for( final Map.Entry<String, ? extends Object> entry : map.entrySet() )
        {
            // key is valid
            Assert.evalAssertion( ALL_KEYS.contains( entry.getKey() ) );

            // value is neither "null" nor anything else than a String or a Collection
            Assert.evalAssertion( entry.getValue() != null );
            Assert.evalAssertion( ( entry.getValue() instanceof String || entry.getValue() instanceof Collection ) );
        }
    }

    /*
     * Erzeugt ein neues Objekt von identischem Inhalt, aber mit überschriebener Einstellung für
     * den ausgewählte Schlüssel. Der Wert wird auf das neue Element gesetzt.
     * 
     * Für Listen siehe ScanInfo::derive(String key, Collection<String> values).
     */
    public final ScanInfo derive( final String key, final String variableValue )
    {
        // A single String value means the key is no longer variable in the new object.
        return new ScanInfo( derive0( key, variableValue ) );
    }

    /*
     * Erzeugt ein neues Objekt von identischem Inhalt, aber mit überschriebener Einstellung für
     * den ausgewählten Schlüssel. Der Wert wird dadurch zur Menge dieser Einträge, das dem Schlüssel
     * zugeordnet ist.
     */
    public ScanInfo derive( final String key, final Collection<String> variableValues )
    {
        // A collection value makes the key variable, so expand() will produce one object per
        // element.
        return new ScanInfo( derive0( key, variableValues ) );
    }

    // Liste der Schlüssel, deren Werte Listen sind
    Collection<String> getVariableKeys()
    {
        // Returned unmodifiable. The order follows the iteration order of m_delegate.
        final List<String> variableKeys = new ArrayList<String>();

        for( final Map.Entry<String, ? extends Object> entry : m_delegate.entrySet() )
        {
            final boolean isVariableKey = entry.getValue() instanceof Collection;

            if( isVariableKey )
            {
                variableKeys.add( entry.getKey() );
            }
        }

        return Collections.unmodifiableCollection( variableKeys );
    }

    // Löst eine Variable in je ein Objekt pro Wert auf
    Collection<ScanInfo> expand( final String variableKey )
    {
        final List<ScanInfo> infos = new ArrayList<ScanInfo>();
        // The key must hold a collection of Strings, such as a key from getVariableKeys(). An
        // empty collection yields no objects at all.
        final Collection<String> variables = (Collection<String>)m_delegate.get( variableKey );

        for( final String variableValue : variables )
        {
            infos.add( derive( variableKey, variableValue ) );
        }

        return infos;
    }
}
