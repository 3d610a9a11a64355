/*
 * Binds the tOverwriteableStruct XML type used by TTypeDefinition's Struct element, inheriting all
 * TStruct content unchanged.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tOverwriteableStruct")
public class TOverwriteableStruct extends TStruct {

}
