package com.galrivio.safetyassistant.domain.presentation.errorstripe;

import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeRole;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.model.status.level.StatusLevel;

import java.io.Serializable;

/**
 * What an error stripe shows: an error or warning with its headline and teaser, the unit and
 * cascade member it belongs to, and the event behind it (a stripe with an event opens its
 * details).
 */
public class ErrorStripeModel implements Serializable {

    private final CharSequence headline;
    private final CharSequence teaser;
    private final StatusLevel statusLevel;
    private PowerUpEventKey powerUpEventKey;
    private SenderReceiverType senderReceiverType;
    private CascadeRole cascadeRole = CascadeRole.host;
    private CascadeType cascadeType;
    private boolean showDetails;

    public ErrorStripeModel(CharSequence headline, CharSequence teaser, StatusLevel statusLevel) {
        this.headline = headline;
        this.teaser = teaser;
        this.statusLevel = statusLevel;
    }

    public ErrorStripeModel setPowerUpEventKey(PowerUpEventKey powerUpEventKey) {
        this.powerUpEventKey = powerUpEventKey;
        return this;
    }

    /**
     * The unit and cascade member the stripe names; in a single system (role host) the cascade
     * member is not named.
     */
    public ErrorStripeModel setDevice(SenderReceiverType senderReceiverType, CascadeRole cascadeRole, CascadeType cascadeType) {
        this.senderReceiverType = senderReceiverType;
        this.cascadeRole = cascadeRole;
        this.cascadeType = cascadeType;
        return this;
    }

    /**
     * A stripe that leads to details shows a chevron and a teaser of at most two lines.
     */
    public ErrorStripeModel setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
        return this;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getTeaser() {
        return teaser;
    }

    public StatusLevel getStatusLevel() {
        return statusLevel;
    }

    public PowerUpEventKey getPowerUpEventKey() {
        return powerUpEventKey;
    }

    public boolean isChevronVisible() {
        return showDetails;
    }

    public boolean isTeaserLimited() {
        return showDetails;
    }

    public boolean isSenderReceiverHidden() {
        return senderReceiverType == null && cascadeType == null;
    }

    public SenderReceiverType getSenderReceiverType() {
        return senderReceiverType;
    }

    public CascadeRole getCascadeRole() {
        return cascadeRole;
    }

    public CascadeType getCascadeType() {
        return cascadeType;
    }
}
