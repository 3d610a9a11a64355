/*
 * Converts Date values to and from JAXB text in the pattern yyyy-MM-dd'T'kk:mm:ss. It uses one
 * SimpleDateFormat per adapter in the default time zone, where kk is the 1–24 hour field.
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DateAdapter extends XmlAdapter<String, Date> {

    private SimpleDateFormat m_dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");

    @Override
    public String marshal(final Date date) throws Exception {
        return m_dateFormat.format(date);
    }

    @Override
    public Date unmarshal(final String dateAsString) throws Exception {
        return m_dateFormat.parse(dateAsString);
    }
}
