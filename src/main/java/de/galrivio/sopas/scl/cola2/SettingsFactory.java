/*
 * Turns a map of string key-value pairs into a settings object, choosing the type by the
 * COMMSERVER_VARIANT entry: TCP, RS232 or USB, matched without regard to case. Each branch reads
 * its own keys, parses them with the JDK parsers or Util, and feeds a builder. A missing or
 * unmatched variant throws, while a host name that cannot be resolved is logged and yields null.
 */
package de.galrivio.sopas.scl.cola2;

import de.galrivio.sopas.scl.Settings;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for creating {@link Settings} objects from a set of
 * key-value pairs.
 */
public class SettingsFactory {
  
   private static final Logger LOG = Logger.getLogger(SettingsFactory.class.getName());

   public static Settings createSettings(Map<String, ?> parameters) {

      // Works on a copy of the caller's map. Values are cast to String, so a value of another type
      // throws ClassCastException.
      parameters = new HashMap<String, Object>(parameters);
      String variant = (String) parameters.get("COMMSERVER_VARIANT");
      if (variant == null || variant.isEmpty()) {
         throw new IllegalArgumentException("Connection variant missing.");
      }

      try {
         if ("TCP".equalsIgnoreCase(variant)) {
            // getByName may do a name lookup. Integer.parseInt throws NumberFormatException for a
            // missing or non-numeric port or timeout, and Boolean.parseBoolean turns a missing
            // SSL_ENABLED into false.
            Cola2TCPSettings.Builder builder = new Cola2TCPSettings.Builder(
                  InetAddress.getByName((String) parameters.get("IP_ADDRESS")),
                  Integer.parseInt((String) parameters.get("TCP_PORT")));
            builder.connectTimeout(Integer.parseInt((String) parameters
                  .get("CONNECT_TIMEOUT")));
            builder.sslEnabled(Boolean.parseBoolean((String) parameters
                  .get("SSL_ENABLED")));
            // A missing or unrecognised BYTE_ORDER resolves to big endian.
            builder.byteOrder(Util
                  .resolveByteOrder((String) parameters.get("BYTE_ORDER")));
            return builder.build();
         } else if ("RS232".equalsIgnoreCase(variant)) {
            // Each serial value goes through a Util resolver that throws IllegalArgumentException
            // for text it does not list.
            Cola2SerialSettings.Builder builder = new Cola2SerialSettings.Builder(
                  (String) parameters.get("PORTNAME"),
                  Util.resolveBaudrate((String) parameters.get("BAUDRATE")),
                  Util.resolveDatabits((String) parameters.get("DATABITS")),
                  Util.resolveParity((String) parameters.get("PARITY")),
                  Util.resolveStopbits((String) parameters.get("STOPBITS")));
            builder.connectTimeout(Integer.parseInt((String) parameters.get("CONNECT_TIMEOUT")));
            builder.byteOrder(Util.resolveByteOrder((String) parameters.get("BYTE_ORDER")));
            return builder.build();
         } else if ("USB".equalsIgnoreCase(variant)) {
            Cola2USBSettings.Builder builder = new Cola2USBSettings.Builder();
            builder.usbDevicePath((String) parameters.get("USB_DEVICEPATH"));
            // Long.valueOf throws NumberFormatException for a missing timeout, while
            // Boolean.valueOf makes a missing flag false.
            builder.usbInputPipeTransferTimeout(Long.valueOf((String) parameters.get("USB_INPUT_PIPE_TRANSFER_TIMEOUT")));
            builder.usbOutputPipeTransferTimeout(Long.valueOf((String) parameters.get("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT")));
            builder.usbInputPipeShortPacketTerminate(Boolean.valueOf((String) parameters.get("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE")));
            builder.usbOutputPipeShortPacketTerminate(Boolean.valueOf((String) parameters.get("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE")));
            builder.connectTimeout(Integer.parseInt((String) parameters.get("CONNECT_TIMEOUT")));
            builder.byteOrder(Util.resolveByteOrder((String) parameters.get("BYTE_ORDER")));
            return builder.build();
         }
         // Reached only when no branch matched, such as "CAN" or "tcp/ip".
         throw new IllegalArgumentException("Connection variant '" + variant
               + "': Not implemented yet.");
      } catch (UnknownHostException uhe) {
         // Only host resolution failures are caught; the caller receives null and must check for
         // it.
         LOG.log(Level.SEVERE, uhe.toString());
         return null;
      }
   }
}
