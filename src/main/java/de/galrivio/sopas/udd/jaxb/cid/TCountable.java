/*
 * Base binding for tCountable, shared by TString and TArray, carrying length attributes as text.
 * @XmlSeeAlso makes JAXB aware of both subclasses, so they are bound whenever this class is. Two
 * getters supply defaults when their attribute was absent but do not store them. The field
 * therefore stays null, and the attribute is not written back on marshalling.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({ TString.class, TArray.class })
@XmlType(name = "tCountable")
public class TCountable {

  // Converted between attribute text and StSopasBoolean by Adapter1.
  @XmlAttribute(name = "FixedLength")
  @XmlJavaTypeAdapter(Adapter1.class)
  protected StSopasBoolean fixedLength;

  @XmlAttribute(name = "Length", required = true)
  protected String length;

  @XmlAttribute(name = "LengthWidth")
  protected String lengthWidth;

  public String getLength() {
    return length;
  }

  public void setLength(final String value) {
    this.length = value;
  }

  // When the attribute is absent, returns the value Adapter1 produces for the text "True". A new
  // adapter and a new value are built on each such call.
  public StSopasBoolean getFixedLength() {
    if (fixedLength == null) {
      return new Adapter1().unmarshal("True");
    } else {
      return fixedLength;
    }
  }

  public void setFixedLength(final StSopasBoolean value) {
    this.fixedLength = value;
  }

  // When the attribute is absent, returns "16". The value stays text and is not checked as a
  // number.
  public String getLengthWidth() {
    if (lengthWidth == null) {
      return "16";
    } else {
      return lengthWidth;
    }
  }

  public void setLengthWidth(final String value) {
    this.lengthWidth = value;
  }

}
