/*
 * Holds the settings for a USB connection: a device path, a connect timeout, and per-pipe transfer
 * timeouts and short-packet flags. An instance is read from XML through JAXB or assembled with the
 * nested Builder. Every instance starts from the private constructor with the defaults, and each
 * XML attribute or builder call overrides one field. verify, hashCode, equals and toString add the
 * device path and connect timeout to the base class results, and the four pipe fields take no part
 * in them. A lazily created context serves both create and the schema generator run by main.
 */
package de.galrivio.sopas.scl;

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

@XmlRootElement(name = "ColaUSBSettings")
public final class ColaUSBSettings extends ColaSettings
{

  /**
   * Used when the connectTimeout attribute or builder call is absent; verify requires the value to
   * stay above zero.
   */
  private static final int DEFAULT_CONNECT_TIMEOUT = 500;

  private static final String DEFAULT_USB_DEVICEPATH = "";

  /**
   * Stored as given; no code here checks the sign of either pipe timeout.
   */
  private static final long DEFAULT_USB_INPUT_PIPE_TRANSFER_TIMEOUT = -1;

  private static final long DEFAULT_USB_OUTPUT_PIPE_TRANSFER_TIMEOUT = 10000;

  private static final boolean DEFAULT_USB_INPUT_PIPE_SHORT_PACKET_TERMINATE = false;

  private static final boolean DEFAULT_USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE = false;

  /**
   * Created on the first getContext call and reused afterwards.
   */
  private static JAXBContext ms_context;

  @XmlAttribute(name = "connectTimeout", required = false)
  private int m_connectTimeout;

  @XmlAttribute(name = "usbDevicePath", required = false)
  private String m_usbDevicePath;

  @XmlAttribute(name = "usbInputPipeTransferTimeout", required = false)
  private long m_usbInputPipeTransferTimeout;

  @XmlAttribute(name = "usbOutputPipeTransferTimeout", required = false)
  private long m_usbOutputPipeTransferTimeout;

  @XmlAttribute(name = "usbInputPipeShortPacketTerminate", required = false)
  private boolean m_usbInputPipeShortPacketTerminate;

  @XmlAttribute(name = "usbOutputPipeShortPacketTerminate", required = false)
  private boolean m_usbOutputPipeShortPacketTerminate;

  /**
   * JAXB creates instances through this no-arg constructor before applying the attributes that are
   * present, so these assignments are the defaults for every attribute a document leaves out.
   */
  private ColaUSBSettings()
  {
    super();
    m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    m_usbDevicePath = DEFAULT_USB_DEVICEPATH;
    m_usbInputPipeTransferTimeout = DEFAULT_USB_INPUT_PIPE_TRANSFER_TIMEOUT;
    m_usbOutputPipeTransferTimeout = DEFAULT_USB_OUTPUT_PIPE_TRANSFER_TIMEOUT;
    m_usbInputPipeShortPacketTerminate = DEFAULT_USB_INPUT_PIPE_SHORT_PACKET_TERMINATE;
    m_usbOutputPipeShortPacketTerminate = DEFAULT_USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE;
  }

  public int getConnectTimeout()
  {
    return m_connectTimeout;
  }

  public String getUSBDevicePath()
  {
    return m_usbDevicePath;
  }

  public long getUSBInputPipeTransferTimeout()
  {
    return m_usbInputPipeTransferTimeout;
  }

  public long getUSBOutputPipeTransferTimeout()
  {
    return m_usbOutputPipeTransferTimeout;
  }

  public boolean isUSBInputPipeShortPacketTerminate()
  {
    return m_usbInputPipeShortPacketTerminate;
  }

  public boolean isUSBOutputPipeShortPacketTerminate()
  {
    return m_usbOutputPipeShortPacketTerminate;
  }

  @Override
  public void verify()
  {
    super.verify();
    // A null path would also make hashCode and equals throw, since both dereference it.
    if (m_usbDevicePath == null)
    {
      throw new IllegalArgumentException("Invalid USB Devicepath.");
    }
    // Rejects zero and negative timeouts; there is no upper limit.
    if (m_connectTimeout <= 0)
    {
      throw new IllegalArgumentException("Invalid connect timeout: " + m_connectTimeout);
    }
  }

  @Override
  public int hashCode()
  {
    int hc = super.hashCode();

    // Example with a base hash of 1 and a path hash of 7 at the default timeout: 1*43+7=50, then
    // 50*29+500=1950. Overflow wraps as usual for int.
    hc = hc * 43 + m_usbDevicePath.hashCode();
    hc = hc * 29 + m_connectTimeout;

    return hc;
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (obj == this)
    {
      return true;
    }

    // The hash comparison runs before super.equals and the path comparison. Two instances that
    // differ only in pipe settings compare equal.
    if ((obj == null) || !(obj instanceof ColaUSBSettings) || hashCode() != obj.hashCode())
    {
      return false;
    }

    return super.equals(obj) && m_usbDevicePath.equals(((ColaUSBSettings) obj).m_usbDevicePath)
        && m_connectTimeout == ((ColaUSBSettings) obj).m_connectTimeout;
  }

  private static JAXBContext getContext() throws JAXBException
  {
    if (ms_context == null)
    {
      ms_context = JAXBContext.newInstance(ColaUSBSettings.class);
    }
    return ms_context;
  }

  public static ColaUSBSettings create(final InputStream input) throws JAXBException
  {
    Unmarshaller unmarshaller = getContext().createUnmarshaller();
    unmarshaller.setAdapter(new InetAddressXmlAdapter());

    // The cast holds because this class is the only root bound in the context.
    return (ColaUSBSettings) unmarshaller.unmarshal(input);
  }

  private static void createSchema() throws IOException, JAXBException
  {
    getContext().generateSchema(new SchemaOutputResolver()
    {
      @Override
      public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException
      {
        // The output always goes to this file in the current directory; the namespace and
        // suggested name are ignored.
        return new StreamResult(new File(".", "ColaUSBSettings.xsd"));
      }
    });
  }

  public static void main(String[] args) throws IOException, JAXBException
  {
    createSchema();
  }

  @Override
  public String toString()
  {
    StringBuilder sbRet = new StringBuilder();

    // Only the path and the connect timeout are printed, followed by the base class text.
    sbRet.append("USBDevicePath=").append(m_usbDevicePath).append("; ").append("ConnectTimeout=")
        .append(m_connectTimeout).append("; ").append(super.toString());

    return sbRet.toString();
  }

  @Override
  public boolean isColaUSBVariant()
  {
    return true;
  }

  @Override
  public ColaUSBSettings toColaUSBVariant()
  {
    return this;
  }

  public static final class Builder extends ColaSettings.Builder<Builder, ColaUSBSettings>
  {
    /**
     * Starts from the constructor defaults; only the dialect is taken here.
     */
    public Builder(ColaDialect dialect)
    {
      super(new ColaUSBSettings(), dialect);
    }

    // If you add new members, update this copy constructor
    public Builder(ColaUSBSettings src)
    {
      // The dialect passes through the base constructor, and the remaining fields are copied one
      // by one into a fresh product, so changes made through this builder leave src untouched.
      super(new ColaUSBSettings(), src.getColaDialect());
      getProduct().m_byteOrder = src.getByteOrder();
      getProduct().m_colaAddressingMode = src.getColaAddressingMode();
      getProduct().m_connectTimeout = src.getConnectTimeout();
      getProduct().m_duplexMode = src.getDuplexMode();
      getProduct().m_usbDevicePath = src.getUSBDevicePath();

      getProduct().m_usbInputPipeShortPacketTerminate = src.isUSBInputPipeShortPacketTerminate();
      getProduct().m_usbInputPipeTransferTimeout = src.getUSBInputPipeTransferTimeout();
      getProduct().m_usbOutputPipeShortPacketTerminate = src.isUSBOutputPipeShortPacketTerminate();
      getProduct().m_usbOutputPipeTransferTimeout = src.getUSBOutputPipeTransferTimeout();
    }

    /**
     * No check happens here; verify later rejects values below one.
     */
    public Builder connectTimeout(int connectTimeout)
    {
      getProduct().m_connectTimeout = connectTimeout;
      return this;
    }

    /**
     * A null path is accepted here and fails later in verify.
     */
    public Builder usbDevicePath(String usbDevicePath)
    {
      getProduct().m_usbDevicePath = usbDevicePath;
      return this;
    }

    /**
     * Any long is stored as given, including negative values such as the input pipe default.
     */
    public Builder usbInputPipeTransferTimeout(long usbInputPipeTransferTimeout)
    {
      getProduct().m_usbInputPipeTransferTimeout = usbInputPipeTransferTimeout;
      return this;
    }

    public Builder usbOutputPipeTransferTimeout(long usbOutputPipeTransferTimeout)
    {
      getProduct().m_usbOutputPipeTransferTimeout = usbOutputPipeTransferTimeout;
      return this;
    }

    public Builder usbInputPipeShortPacketTerminate(boolean usbInputPipeShortPacketTerminate)
    {
      getProduct().m_usbInputPipeShortPacketTerminate = usbInputPipeShortPacketTerminate;
      return this;
    }

    public Builder usbOutputPipeShortPacketTerminate(boolean usbOutputPipeShortPacketTerminate)
    {
      getProduct().m_usbOutputPipeShortPacketTerminate = usbOutputPipeShortPacketTerminate;
      return this;
    }

  }
}
