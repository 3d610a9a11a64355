package com.galrivio.safetyassistant.common.infoblock.listener;

import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockLink;

/**
 * What a tap on an info block row leads to: a field (set) or a monitoring case, by its number;
 * both null for other links.
 */
public class ClickTarget {
    private final InfoBlockLink link;

    public ClickTarget(InfoBlockLink link) {
        this.link = link;
    }

    public Integer getFieldNo() {
        switch (link.getTargetType()) {
            case SCANGRID_SINGLE_FIELD:
                return link.getSingleFieldId();
            case SCANGRID_FIELD_SET:
                return link.getFieldSetId();
            default:
                return null;
        }
    }

    public Integer getMonitoringCaseNo() {
        return link.getTargetType() == InfoBlockLink.TargetType.SCANGRID_MONITORING_CASE ? link.getMonitoringCaseId() : null;
    }

    @Override
    public String toString() {
        return link.toString();
    }
}
