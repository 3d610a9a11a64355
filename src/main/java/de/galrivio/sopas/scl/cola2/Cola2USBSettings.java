/*
 * Holds the settings for a USB connection: device path, connect timeout and per-pipe transfer
 * timeouts and short-packet flags, on top of the base settings fields. Every USB attribute is
 * optional and starts at a constant default, so both the no-argument Builder and XML read through
 * create() give a usable object without setting anything. verify() checks only the device path and
 * connect timeout, and equals/hashCode compare just those two together with the base fields.
 * main() writes an XSD for the XML form.
 */
package de.galrivio.sopas.scl.cola2;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * Concrete implementation class for USB connection settings. 
 */
@XmlRootElement(name = "Cola2USBSettings")
public final class Cola2USBSettings
  extends Cola2Settings {

  /**
   * Defaults applied to the matching fields below whenever the XML or the builder leaves them
   * unset.
   */
  private static final int DEFAULT_CONNECT_TIMEOUT = 500;
  private static final String DEFAULT_USB_DEVICEPATH = "";
  private static final long DEFAULT_USB_INPUT_PIPE_TRANSFER_TIMEOUT = -1;
  private static final long DEFAULT_USB_OUTPUT_PIPE_TRANSFER_TIMEOUT = 10000;
  private static final boolean DEFAULT_USB_INPUT_PIPE_SHORT_PACKET_TERMINATE = false;
  private static final boolean DEFAULT_USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE = false;

  /**
   * Every attribute is optional, so a missing one keeps its field's default.
   */
  @XmlAttribute(name = "connectTimeout", required = false)
  private int m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;

  @XmlAttribute(name = "usbDevicePath", required = false)
  private String m_usbDevicePath = DEFAULT_USB_DEVICEPATH;
  
  @XmlAttribute(name = "usbInputPipeTransferTimeout", required = false)
  private long m_usbInputPipeTransferTimeout = DEFAULT_USB_INPUT_PIPE_TRANSFER_TIMEOUT;

  @XmlAttribute(name = "usbOutputPipeTransferTimeout", required = false)
  private long m_usbOutputPipeTransferTimeout = DEFAULT_USB_OUTPUT_PIPE_TRANSFER_TIMEOUT;

  @XmlAttribute(name = "usbInputPipeShortPacketTerminate", required = false)
  private boolean m_usbInputPipeShortPacketTerminate = DEFAULT_USB_INPUT_PIPE_SHORT_PACKET_TERMINATE;

  @XmlAttribute(name = "usbOutputPipeShortPacketTerminate", required = false)
  private boolean m_usbOutputPipeShortPacketTerminate = DEFAULT_USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE;

  /**
   * Private, so instances come only from Builder or from JAXB, which can call a private
   * no-argument constructor.
   */
  private Cola2USBSettings() {
    /* Intentionally left blank */
  }

  public int getConnectTimeout() {
    return m_connectTimeout;
  }
  
  public String getUSBDevicePath() {
    return m_usbDevicePath;
  }
  
  public long getUSBInputPipeTransferTimeout() {
    return m_usbInputPipeTransferTimeout;
  }

  public long getUSBOutputPipeTransferTimeout() {
    return m_usbOutputPipeTransferTimeout;
  }

  public boolean isUSBInputPipeShortPacketTerminate() {
    return m_usbInputPipeShortPacketTerminate;
  }

  public boolean isUSBOutputPipeShortPacketTerminate() {
    return m_usbOutputPipeShortPacketTerminate;
  }

  /**
   * Runs the base checks, then rejects a null device path and a connect timeout of zero or less;
   * the pipe timeouts and the short-packet flags are not checked here.
   */
  @Override
  public void verify() {
    super.verify();
    if (m_usbDevicePath == null) {
      throw new IllegalArgumentException("Invalid USB Devicepath.");
    }
    if (m_connectTimeout <= 0) {
      throw new IllegalArgumentException("Invalid connect timeout: " + m_connectTimeout);
    }
  }

  @Override
  public int hashCode() {
    // Only the device path and connect timeout are folded into the base hash. With base 1, path
    // hash 5 and timeout 500 this gives 43*1+5=48, then 29*48+500=1892.
    int result = super.hashCode();
    result = 43 * result + m_usbDevicePath.hashCode();
    result = 29 * result + m_connectTimeout;
    return result;
  }

  @Override
  public boolean equals(Object other) {
    // A differing hash code rejects the object early, before any field is compared.
    if (other == this) {
      return true;
    } else if (other == null
      || !(other instanceof Cola2USBSettings)
      || hashCode() != other.hashCode()) {
      return false;
    }

    // Compares the base fields, the device path and the connect timeout; the pipe settings take no
    // part in the comparison.
    return super.equals(other)
      && m_usbDevicePath.equals(((Cola2USBSettings) other).m_usbDevicePath)
      && m_connectTimeout == ((Cola2USBSettings) other).m_connectTimeout;
  }

  /**
   * Built lazily on first use by create() or createSchema(), then reused by both.
   */
  private static JAXBContext ms_context;

  private static JAXBContext getContext()
    throws JAXBException {
    if (ms_context == null) {
      ms_context = JAXBContext.newInstance(Cola2USBSettings.class);
    }
    return ms_context;
  }

  public static Cola2USBSettings create(InputStream stream)
    throws JAXBException {
    // No adapter is registered, since every attribute here is a string, number or boolean.
    Unmarshaller unmarshaller = getContext().createUnmarshaller();
    // The cast throws ClassCastException if the XML root maps to a different bound type.
    return (Cola2USBSettings) unmarshaller.unmarshal(stream);
  }

  private static void createSchema()
    throws IOException, JAXBException {
    // Writes to Cola2USBSettings.xsd in the working directory and ignores the suggested file name.
    getContext().generateSchema(new SchemaOutputResolver() {

      @Override
      public Result createOutput(String namespaceUri, String suggestedFileName)
        throws IOException {
        return new StreamResult(new File(".", "Cola2USBSettings.xsd"));
      }
    });
  }

  // in order to create schema...
  public static void main(String[] args)
    throws IOException, JAXBException {
    // Command-line entry point used only to write the schema file.
    createSchema();
  }

  @Override
  public String toString() {
    // Shows only the device path and connect timeout before the base class's text.
    StringBuilder sb = new StringBuilder();
    sb.append("USBDevicePath=");
    sb.append(m_usbDevicePath);
    sb.append("; ");
    sb.append("ConnectTimeout=");
    sb.append(m_connectTimeout);
    sb.append("; ");
    sb.append(super.toString());
    return sb.toString();
  }

  /**
   * Builder for SOPAS USB settings
   */
  public static final class Builder
    extends Cola2Settings.Builder<Cola2USBSettings.Builder, Cola2USBSettings> {

    /**
     * Starts from a product in which every USB field holds its default.
     */
    public Builder() {
      super(new Cola2USBSettings());
    }

    /**
     * Copies every base and USB value from the prototype into a new product through its getters.
     */
    public Builder(Cola2USBSettings prototype) {
      super(new Cola2USBSettings());
      getProduct().m_byteOrder = prototype.getByteOrder();
      getProduct().m_clientID = prototype.getClientID();
      getProduct().m_colaAddressingMode = prototype.getColaAddressingMode();
      getProduct().m_connectTimeout = prototype.getConnectTimeout();
      getProduct().m_timeout = prototype.getTimeout();
      getProduct().m_usbDevicePath = prototype.getUSBDevicePath();
      getProduct().m_usbInputPipeTransferTimeout = prototype.getUSBInputPipeTransferTimeout();
      getProduct().m_usbInputPipeShortPacketTerminate = prototype.isUSBInputPipeShortPacketTerminate();
      getProduct().m_usbOutputPipeTransferTimeout = prototype.getUSBOutputPipeTransferTimeout();
      getProduct().m_usbOutputPipeShortPacketTerminate = prototype.isUSBOutputPipeShortPacketTerminate();
    }

    /**
     * Each setter stores its value unchecked and returns the builder for chaining; range checks
     * are left to verify().
     */
    public Cola2USBSettings.Builder connectTimeout(int connectTimeout) {
      getProduct().m_connectTimeout = connectTimeout;
      return this;
    }
    
    public Cola2USBSettings.Builder usbDevicePath(String devicePath) {
      getProduct().m_usbDevicePath = devicePath;
      return this;
    }
    
    public Cola2USBSettings.Builder usbInputPipeTransferTimeout(long timeout) {
      getProduct().m_usbInputPipeTransferTimeout = timeout;
      return this;
    }

    public Cola2USBSettings.Builder usbOutputPipeTransferTimeout(long timeout) {
      getProduct().m_usbOutputPipeTransferTimeout = timeout;
      return this;
    }

    public Cola2USBSettings.Builder usbInputPipeShortPacketTerminate(boolean terminate) {
      getProduct().m_usbInputPipeShortPacketTerminate = terminate;
      return this;
    }

    public Cola2USBSettings.Builder usbOutputPipeShortPacketTerminate(boolean terminate) {
      getProduct().m_usbOutputPipeShortPacketTerminate = terminate;
      return this;
    }
  }

  /**
   * Marks this as the USB variant; toCola2USBVariant() returns the same instance rather than a
   * copy.
   */
  @Override
  public boolean isCola2USBVariant() {
    return true;
  }

  @Override
  public Cola2USBSettings toCola2USBVariant() {
    return this;
  }
}
