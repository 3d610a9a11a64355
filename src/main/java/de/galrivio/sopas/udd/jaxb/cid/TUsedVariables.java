package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tUsedVariables", propOrder = { "variableLink" })
public class TUsedVariables {

   // Unlike TRefreshLinkList, the links here are plain strings, not TVariableLink objects.
   @XmlElement(name = "VariableLink", required = true)
   protected List<String> variableLink;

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
    * Objects of the following type(s) are allowed in the list {@link String }
    * 
    * 
    */
   public List<String> getVariableLink() {
      // Lazy creation means the getter never returns null. Absent children give an empty list,
      // even though the element is marked required.
      if (variableLink == null) {
         variableLink = new ArrayList<String>();
      }
      return this.variableLink;
   }

}
