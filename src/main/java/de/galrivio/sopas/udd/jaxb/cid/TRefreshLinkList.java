package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tRefreshLinkList", propOrder = { "variableLink" })
public class TRefreshLinkList {

   // Optional and repeatable; each VariableLink child becomes one TVariableLink entry, in document
   // order.
   @XmlElement(name = "VariableLink")
   protected List<TVariableLink> variableLink;

   /**
    * Gets the value of the variableLink property.
    * <p>
    * This accessor method returns a reference to the live list, not a snapshot. Therefore any
    * modification you make to the returned list will be present inside the JAXB object. This is why
    * there is not a <CODE>set</CODE> method for the variableLink property.
    * <p>
    * For example, to add a new item, do as follows:
    * 
    * <pre>
    * getVariableLink().add(newItem);
    * </pre>
    * 
    * <p>
    * Objects of the following type(s) are allowed in the list {@link TVariableLink }
    * 
    * 
    */
   public List<TVariableLink> getVariableLink() {
      // Lazily created so the getter never returns null. With no VariableLink children the result
      // is an empty list that callers may add to.
      if (variableLink == null) {
         variableLink = new ArrayList<TVariableLink>();
      }
      return this.variableLink;
   }

}
