/**
 * Binds this package's XML elements to the given namespace, with local elements
 * namespace-qualified.
 */
@XmlSchema(elementFormDefault = XmlNsForm.QUALIFIED, namespace = "http://www.galrivio.com/sopas/iolinkmapping/1.0.0.0001")
package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
