/*
 * Holds the fixed content of one extra stripe: its kind, headline, teaser and an optional document
 * id that decides whether the stripe offers navigation.
 */
package com.galrivio.safetyassistant.domain.presentation.extrastripe;

import java.io.Serializable;

/**
 * What an extra stripe shows, and the document it leads to (if any).
 */
public class DeviceExtraStripeItem implements Serializable {

    private final DeviceExtraStripeType type;
    private final String docId;
    private final CharSequence headline;
    private final CharSequence teaser;

    public DeviceExtraStripeItem(DeviceExtraStripeType type, String docId, CharSequence headline, CharSequence teaser) {
        this.type = type;
        this.docId = docId;
        this.headline = headline;
        this.teaser = teaser;
    }

    public DeviceExtraStripeType getType() {
        return type;
    }

    public String getDocId() {
        return docId;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getTeaser() {
        return teaser;
    }

    /**
     * The chevron depends only on the document id, not on the type; an item of any type with a
     * non-null id shows it, even if that id is empty.
     */
    public boolean isChevronVisible() {
        return docId != null;
    }
}
