/*
 * Concrete error item used for Level entries. It adds nothing to the attributes inherited from
 * TErrorItem.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tErrorLevel")
public class TErrorLevel extends TErrorItem {

  // keine zusatzlichen Member

}
