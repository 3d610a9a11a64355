/*
 * JAXB adapter that maps an access right's XML string form to StStandardAccessRight and back.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StStandardAccessRight;

/**
 * StandardAccessRight
 */
public class Adapter2 extends XmlAdapter<String, StStandardAccessRight> {

  @Override
  public StStandardAccessRight unmarshal(String v) {
    // How unexpected text is handled is decided by StStandardAccessRight's static methods, not
    // here.
    return StStandardAccessRight.unmarshal(v);
  }

  @Override
  public String marshal(StStandardAccessRight v) {
    return StStandardAccessRight.marshal(v);
  }

}
