/*
 * JAXB adapter that lets binding fields hold StSopasBoolean while the XML carries a string; both
 * directions delegate to StSopasBoolean's static methods.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

/**
 * SopasBoolean
 */
public class Adapter1 extends XmlAdapter<String, StSopasBoolean> {
  @Override
  public StSopasBoolean unmarshal(String v) {
    return StSopasBoolean.unmarshal(v);
  }

  @Override
  public String marshal(StSopasBoolean v) {
    return StSopasBoolean.marshal(v);
  }
}
