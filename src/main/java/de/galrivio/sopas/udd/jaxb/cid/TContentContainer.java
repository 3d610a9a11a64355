package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The container of a variable's local condition and of its pre/post read and write actions. Their
 * content is not read by this library, so it stays unmapped.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tContentContainer")
public class TContentContainer {
}
