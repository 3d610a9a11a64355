/*
 * Pairs a ConnectInfo with one of the IScanResult result codes in final fields, with value
 * equality over both.
 */
package de.galrivio.sopas.communication.cola;

/*
 * Diese Klasse enthält Information zu einem Ergebnis. Das Ergebnis gibt an, ob die Verbindung
 * erfolgreich hergestellt wurde oder nicht. Die Verbindungsdaten enthalten den
 * End- oder Zwischenzustand des Verbindungsaufbaus.
 */
final class ScanResult implements IScanResult
{
    private final ConnectInfo m_connectInfo;
    private final int m_result;

    ScanResult( final ConnectInfo connectInfo, final int result )
    {
        m_connectInfo = connectInfo;
        m_result = result;
    }

    public int getResult()
    {
        return m_result;
    }

    public ConnectInfo getConnectInfo()
    {
        return m_connectInfo;
    }

    @Override
    public String toString()
    {
        final StringBuffer buffer = new StringBuffer();

        // A code outside the five listed cases appends nothing, so the text then starts with the
        // separating space.
        switch( m_result )
        {
        case NO_DEVICE:
            buffer.append( "no device" );
            break;

        case SUCCESS:
            buffer.append( "success" );
            break;

        case ERROR:
            buffer.append( "error" );
            break;

        case EXCLUDED:
            buffer.append( "excluded" );
            break;

        case SKIPPED:
            buffer.append( "skipped" );
            break;
        }

        buffer.append( " " ); // Abgrenzung zum Key-Value-Paar
        buffer.append( m_connectInfo );
        return buffer.toString();
    }

    @Override
    public boolean equals( final Object obj )
    {
        // instanceof also rejects null; any other ScanResult is compared by result code and by
        // ConnectInfo.equals.
        if( !( obj instanceof ScanResult ) )
        {
            return false;
        }

        final ScanResult other = (ScanResult)obj;
        return ( other.m_result == m_result ) && ( other.m_connectInfo.equals( m_connectInfo ) );
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal results hash alike; a ConnectInfo hash of
        // 10 and result 2 give 10 * 27 + 2 = 272.
        return m_connectInfo.hashCode() * 27 + m_result;
    }
}
