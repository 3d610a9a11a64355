/*
 * Turns a ScanInfo whose keys may hold collections into the full set of single-valued ScanInfos,
 * one per combination of values.
 */
package de.galrivio.sopas.communication.cola;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/*
 * Die Zerlegung eines ScanInfo-Objekts, das Listen als Eigenschaften enthalten kann, in eine Liste
 * von nicht-zusammengesetzten Objekten.
 */
final class ScanInfoResolver
{
    static Collection<ScanInfo> expand( final ScanInfo parent )
    {
        final Collection<ScanInfo> expanded = new ArrayList<ScanInfo>();

        // A parent with no collection-valued keys is returned as the only element, unchanged.
        if( !parent.getVariableKeys().isEmpty() )
        {
            final Collection<ScanInfo> values = resolveAllKeys( parent, parent.getVariableKeys() );

            for( final ScanInfo rawScanInfo : values )
                expanded.add( rawScanInfo );
        }
        else
        {
            expanded.add( parent );
        }

        return expanded;
    }

    /**
     * Builds the cartesian product one key at a time: each round replaces every entry by its
     * expansion for that key. Keys with [x, y] and [1, 2, 3] give 1, then 2, then 6 entries; a key
     * holding an empty collection leaves none.
     */
    private static List<ScanInfo> resolveAllKeys( final ScanInfo parent, final Collection<String> variableKeys )
    {
        List<ScanInfo> scanInfos = new ArrayList<ScanInfo>( Collections.singleton( parent ) );

        for( String variableKey : variableKeys )
        {
            // Copied before clearing because the same list is refilled from the entries of the
            // previous round.
            final List<ScanInfo> backup = new ArrayList<ScanInfo>( scanInfos );
            scanInfos.clear();

            for( ScanInfo scanInfo : backup )
                scanInfos.addAll( scanInfo.expand( variableKey ) );
        }

        return scanInfos;
    }
}
