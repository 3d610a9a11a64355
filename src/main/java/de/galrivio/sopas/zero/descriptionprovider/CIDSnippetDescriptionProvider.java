/*
 * Loads a device description from a CID snippet whose URL is resolved once through the SDD access
 * at construction. Every call to getDescription rebuilds it with createFromCID and returns the
 * first result, without any caching.
 */
package de.galrivio.sopas.zero.descriptionprovider;

import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescriptionFilter;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;

import java.io.IOException;
import java.net.URL;

/**
 * Accepts a CID snippet and always accepts the devices's ident.
 */
public class CIDSnippetDescriptionProvider extends DescriptionProvider {

    protected final URL m_cidSnippet;

    protected DeviceDescriptionFilter m_descriptionFilter;

    public CIDSnippetDescriptionProvider(IZASddAccess sddAccess, String cidSnippet) throws ZAException {
        // The snippet name is resolved here once; getDescription reuses the stored URL on every
        // call.
        m_cidSnippet = sddAccess.getURL(cidSnippet);
        m_descriptionFilter = new DeviceDescriptionFilter() {

            @Override
            public boolean accept(IDeviceIdent ident) {
                return true;
            }
        };
    }

    @Override
    public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sdd) throws IOException {

        // deviceInfo and sdd are ignored, and the snippet is parsed again on each call because
        // nothing is cached.
        return createFromCID(m_cidSnippet, true).get(0);

    }

}
