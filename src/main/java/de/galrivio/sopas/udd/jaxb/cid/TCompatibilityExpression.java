/*
 * JAXB mapping of a compatibility expression: one list holding Range, Match, WildcardMatch and
 * RegularExpression entries, each nested class carrying only string attributes.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * An expression a device ident, firmware version or serial number of a compatible device must
 * fulfil: a list of ranges, exact matches, wildcard matches and regular expressions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tCompatibilityExpression", propOrder = { "rangeOrMatchOrWildcardMatch" })
public class TCompatibilityExpression {

    // @XmlElements keeps all four kinds in one list in document order, so callers must test each
    // entry's class.
    @XmlElements( { @XmlElement(name = "Range", type = TCompatibilityExpression.Range.class),
            @XmlElement(name = "Match", type = TCompatibilityExpression.Match.class),
            @XmlElement(name = "WildcardMatch", type = TCompatibilityExpression.WildcardMatch.class),
            @XmlElement(name = "RegularExpression", type = TCompatibilityExpression.RegularExpression.class) })
    protected List<Object> rangeOrMatchOrWildcardMatch;

    // The list is created on first call and stored, so the result is never null and items added to
    // it stay in the expression.
    public List<Object> getRangeOrMatchOrWildcardMatch() {
        if (rangeOrMatchOrWildcardMatch == null) {
            rangeOrMatchOrWildcardMatch = new ArrayList<Object>();
        }
        return this.rangeOrMatchOrWildcardMatch;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Range {
        /**
         * Min and Max are kept as raw strings; either is null when its attribute is absent.
         */
        @XmlAttribute(name = "Min")
        protected String min;
        @XmlAttribute(name = "Max")
        protected String max;

        public String getMin() {
            return min;
        }

        public String getMax() {
            return max;
        }
    }

    // Match, WildcardMatch and RegularExpression differ only by element name; each holds its
    // pattern text in Value, null when absent.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Match {
        @XmlAttribute(name = "Value")
        protected String value;

        public String getValue() {
            return value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class WildcardMatch {
        @XmlAttribute(name = "Value")
        protected String value;

        public String getValue() {
            return value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class RegularExpression {
        @XmlAttribute(name = "Value")
        protected String value;

        public String getValue() {
            return value;
        }
    }
}
