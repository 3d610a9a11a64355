/*
 * Gives JAXB one no-argument factory method for each bound class in this package, and declares
 * WildcardMatch as a global element of type String. A JAXBContext created for this package finds
 * the classes through this @XmlRegistry class. Code can also call these methods to build a tree
 * before marshalling.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * A qualified name with an empty namespace URI and the local part WildcardMatch, matching the
     * namespace = "" in the declaration on createWildcardMatch.
     */
    private static final QName _WildcardMatch_QNAME = new QName("", "WildcardMatch");

    /**
     * Left empty because JAXB only needs a public no-argument constructor to instantiate the
     * registry.
     */
    public ObjectFactory() {
    }

    public Prop createProp() {
        return new Prop();
    }

    public AlgorithmInfo createAlgorithmInfo() {
        return new AlgorithmInfo();
    }

    public PropertyBeanResource createPropertyBeanResource() {
        return new PropertyBeanResource();
    }

    public Resources createResources() {
        return new Resources();
    }

    public Properties createProperties() {
        return new Properties();
    }

    public ImageResource createImageResource() {
        return new ImageResource();
    }

    public BuildInfo createBuildInfo() {
        return new BuildInfo();
    }

    public DeviceInfo createDeviceInfo() {
        return new DeviceInfo();
    }

    public XmlArgumentsResource createXmlArgumentsResource() {
        return new XmlArgumentsResource();
    }

    public JarDescription createJarDescription() {
        return new JarDescription();
    }

    public Ident createIdent() {
        return new Ident();
    }

    public Device createDevice() {
        return new Device();
    }

    public Compatibility createCompatibility() {
        return new Compatibility();
    }

    public ETBuildInfo createETBuildInfo() {
        return new ETBuildInfo();
    }

    public FirmwareDownload createFirmwareDownload() {
        return new FirmwareDownload();
    }

    public DeviceIdentName createDeviceIdentName() {
        return new DeviceIdentName();
    }

    public TextResource createTextResource() {
        return new TextResource();
    }

    public ResourcePack createResourcePack() {
        return new ResourcePack();
    }

    public DeviceIdentVersion createDeviceIdentVersion() {
        return new DeviceIdentVersion();
    }

    public CompiledAgainst createCompiledAgainst() {
        return new CompiledAgainst();
    }

    /**
     * Wraps a string as a WildcardMatch element. The null scope argument makes this a global
     * element declaration rather than one local to a particular class, and the declared type is
     * String.class.
     */
    @XmlElementDecl(namespace = "", name = "WildcardMatch")
    public JAXBElement<String> createWildcardMatch(String value) {
        return new JAXBElement<String>(_WildcardMatch_QNAME, String.class, null, value);
    }
}
