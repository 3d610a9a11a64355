/*
 * Builds CSB telegrams and runs short request and reply exchanges with devices over a serial port.
 * Each public operation opens its own port through openPort and writes one telegram built by a
 * private helper. It closes its streams and the port in a finally block, so no port stays open
 * between calls. Most telegrams are a broadcast address byte, a command byte, optional serial
 * number or address bytes and a two-byte CRC16 over everything before it; isCRC16Correct and
 * recalculateCRC16 check and rewrite that trailing pair. Operations that expect replies start a
 * reader first, then write, then collect what arrives during a fixed millisecond window.
 */
package de.galrivio.sopas.communication.cola;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility methods for CSB communication over a serial port.
 *
 */
public class CSBUtility {

   /**
    * First byte of the reset, hello, follow-up hello, find-me and set-address telegrams.
    */
   private static final byte BROADCAST_ADDRESS = (byte) 0xAA;
   /**
    * Bit 0 of a control field, tested by isACK.
    */
   private static final byte CSB_CONTROL_ACK_MASK = 0x01;
   /**
    * Bit 1 of a control field, tested by isFUL.
    */
   private static final byte CSB_CONTORL_FUL_MASK = 0x02;
   /**
    * Pause in milliseconds after the set-baudrate, reset and init telegrams are written, before
    * the port is closed.
    */
   private static final int RESET_WAIT_INTERVALL = 1000;
   private static final int INIT_WAIT_INTERVALL = 1000;
   /**
    * Largest number of bytes taken by a single read call inside the reader loops.
    */
   private static final int TMP_BUFFER_SIZE = 1024;
   /**
    * Length in milliseconds of the window in which the find-me reader polls for input.
    */
   private static final int FINDME_ANSWER_TIMEOUT = 1000;
   private static final Logger LOG = Logger.getLogger(CSBUtility.class.getName());
   /**
    * Length of each hello reply window; future.get waits this plus 1000 ms, so the read window
    * normally ends before the get times out.
    */
   protected static final long HELLO_TIMEOUT = 1000;
   /**
    * Length in milliseconds of the window in which the set-address reader collects the echo.
    */
   private static final int SET_NEW_ADDRESS_RESPONSE_TIMEOUT = 1000;

   /**
    * Helper method for checking the CRC16 of a given input. If the CRC16 is not correct the error is logged.
    * 
    * @param buffer
    *            The given input buffer where the CRC16 should match to.
    * @return true if the last two bytes hold the correct CRC16, false otherwise.
    */
   public static boolean isCRC16Correct(byte[] buffer) {
      byte[] sourceBuffer = new byte[buffer.length - 2];
      // The CRC covers every byte except the last two; for a 6-byte buffer it is computed over
      // bytes 0 to 3 and compared with bytes 4 and 5. A buffer shorter than two bytes throws
      // NegativeArraySizeException on the line above.
      byte[] calcCRCByte = CRC16.calcCRC16(Arrays.copyOfRange(buffer, 0, buffer.length - 2));
      // Element 0 of the computed CRC must match the second-to-last byte and element 1 the last
      // byte.
      if (calcCRCByte[0] == buffer[buffer.length - 2] && calcCRCByte[1] == buffer[buffer.length - 1]) {
         return true;
      }

      // A mismatch is only logged at SEVERE level; the caller decides what to do with the false
      // result.
      LOG.severe("CRC16 wrong! CRC16 should be: " + Arrays.toString(calcCRCByte) + ", but is: [" + buffer[buffer.length - 2] + ", " + buffer[buffer.length - 1]
            + "]");

      return false;
   }

   /**
    * Recalculates the CRC16 checksum of the telegram. Should be used after changing the telegram bytes.
    * 
    * @param buffer
    *            Given buffer.
    * @return Returns new byte array including the new CRC16 checksum.
    */
   public static byte[] recalculateCRC16(byte[] buffer) {

      byte[] sourceBuffer = new byte[buffer.length - 2];
      // The whole input is copied first so the caller's array is left untouched; only the two CRC
      // slots of the copy are overwritten below.
      byte[] newBuffer = new byte[buffer.length];
      System.arraycopy(buffer, 0, newBuffer, 0, newBuffer.length);
      // copying all bytes excluding CRC16 field in sourceBuffer:
      System.arraycopy(buffer, 0, sourceBuffer, 0, sourceBuffer.length);

      // Uses the same prefix as isCRC16Correct, so the returned array always passes that check.
      byte[] calcCRCByte = CRC16.calcCRC16(sourceBuffer);

      // adding calculated CRC16 checksume:
      newBuffer[newBuffer.length - 2] = calcCRCByte[0];
      newBuffer[newBuffer.length - 1] = calcCRCByte[1];

      return newBuffer;
   }

   /**
    * Passes 8 as bitRate to the full overload.
    */
   public static void setBaudrate(short adress, CSBSetBaudrateDescription.CSBBaudrate baudrate, String portName) throws IOException {
      setBaudrate(adress, 8, baudrate, portName);
   }

   public static void setBaudrate(short adress, int bitRate, CSBSetBaudrateDescription.CSBBaudrate baudrate, String portName) throws IOException {
      // Writes the set-baudrate telegram, then waits RESET_WAIT_INTERVALL before closing; an
      // interrupt during the wait restores the interrupt flag and becomes an IOException.
      SerialPortProxy port = openPort(portName, bitRate);
      SerOutputStream out = new SerOutputStream(port);
      try {
         out.write(getSetBaudrateTelegram(adress, baudrate));
         try {
            Thread.sleep(RESET_WAIT_INTERVALL);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting after set baudrate");
         }
      } finally {
         out.close();
         if (port != null) {
            port.close();
         }
      }

   }

   /**
    * Sends the find-me telegram to the device with the given serial number at the given port.
    * 
    * @param serialnumber
    * @param portName
    * @throws IOException
    */
   public static void findMe(byte[] serialnumber, String portName) throws IOException {
      // Passes 8 as bitRate to the full overload.
      findMe(serialnumber, portName, 8);
   }

   /**
    * Sends the find-me telegram to the device with the given serial number at the given port.
    * 
    * @param serialNumber
    * @param portName
    * @param bitRate
    * @throws IOException
    */
   public static void findMe(byte[] serialNumber, String portName, int bitRate) throws IOException {
      SerialPortProxy port = openPort(portName, bitRate);
      SerOutputStream l_outputStream = new SerOutputStream(port);
      final SerInputStream l_inputStream = new SerInputStream(port);
      final ByteBuffer l_answerBuffer = new ByteBuffer();

      try {
         // The reader starts before the telegram is written, so a reply arriving right after the
         // write is caught. It polls available() until FINDME_ANSWER_TIMEOUT ms have passed and
         // appends each read into l_answerBuffer.
         Thread reader = new Thread() {
            @Override
            public void run() {
               final byte[] l_buffer = new byte[TMP_BUFFER_SIZE];
               int bytesRead;
               try {
                  long start = System.currentTimeMillis();
                  while (System.currentTimeMillis() - start < FINDME_ANSWER_TIMEOUT) {
                     if (l_inputStream.available() > 0) {
                        bytesRead = l_inputStream.read(l_buffer);
                        l_answerBuffer.append(l_buffer, 0, bytesRead);
                     }
                  }

               } catch (IOException e) {
                  LOG.log(Level.SEVERE, e.getMessage(), e);
               }
            }
         };
         reader.start();
         l_outputStream.write(getFindMeTelegramm(serialNumber));

         try {
            // Blocks until the reader's window ends, so the call takes about FINDME_ANSWER_TIMEOUT
            // ms whether or not a device answers.
            reader.join();
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting");
         }
      } finally {
         l_outputStream.close();
         l_inputStream.close();
         if (port != null) {
            port.close();
         }
      }

   }

   public static boolean setNewAddress(short newAddress, byte[] serialNumber, String portName) throws IOException {
      // Passes 8 as bitRate to the full overload.
      return setNewAddress(newAddress, serialNumber, portName, 8);
   }

   /**
    * Returns true only when the bytes received within SET_NEW_ADDRESS_RESPONSE_TIMEOUT ms equal
    * the sent telegram byte for byte.
    */
   public static boolean setNewAddress(short newAddress, byte[] serialNumber, String portName, int bitRate) throws IOException {
      SerialPortProxy port = openPort(portName, bitRate);
      byte[] telegram;

      SerOutputStream l_outputStream = new SerOutputStream(port);
      final SerInputStream l_inputStream = new SerInputStream(port);

      try {
         // The telegram is built before the reader starts so it can be compared with the echo
         // after the join.
         telegram = getSetNewAddressTelegram(newAddress, serialNumber);
         final ByteBuffer l_answerBuffer = new ByteBuffer();

         Thread reader = new Thread() {

            @Override
            public void run() {

               byte[] l_readBuffer = new byte[TMP_BUFFER_SIZE];
               int bytesRead;
               try {
                  long start = System.currentTimeMillis();
                  while (System.currentTimeMillis() - start < SET_NEW_ADDRESS_RESPONSE_TIMEOUT) {
                     if (l_inputStream.available() > 0) {
                        bytesRead = l_inputStream.read(l_readBuffer);
                        l_answerBuffer.append(l_readBuffer, 0, bytesRead);
                     }
                  }
                  l_inputStream.close();

               } catch (IOException e) {
                  LOG.log(Level.SEVERE, e.getMessage(), e);
               }
            }
         };
         // Reader started before the write, as in findMe, so the echo is not missed.
         reader.start();
         l_outputStream.write(telegram);
         reader.join();

         // Successful if the answer equals the sent telegram
         byte[] l_answer = new byte[l_answerBuffer.getSize()];
         l_answerBuffer.copyInto(l_answer, 0, 0, l_answerBuffer.getSize());
         // Arrays.equals also fails on length, so no reply, a partial echo or extra trailing bytes
         // all give false.
         return Arrays.equals(telegram, l_answer);
      } catch (InterruptedException e) {
         LOG.log(Level.SEVERE, e.getMessage(), e);
         Thread.currentThread().interrupt();
         return false;
      } finally {
         l_outputStream.close();
         l_inputStream.close();
         if (port != null) {
            port.close();
         }
      }
   }

   public static List<ReducedDeviceInformation> hello(String portName) throws IOException {
      // Passes 8 as bitRate to the full overload.
      return hello(portName, 8);
   }

   /**
    * Sends the reset command to the device with the given serial number at the given port
    * 
    * @param portName
    * @param serialNumber
    * @throws IOException
    */
   public static void reset(String portName, byte[] serialNumber) throws IOException {
      // Passes 8 as bitRate to the full overload.
      reset(portName, 8, serialNumber);
   }

   public static void reset(String portName, int bitRate, byte[] serialNumber) throws IOException {
      SerialPortProxy port = openPort(portName, bitRate);
      SerOutputStream out = new SerOutputStream(port);
      try {
         // Writes the reset telegram addressed by serial number, then waits RESET_WAIT_INTERVALL
         // before the port is closed.
         out.write(getResetTelegramm(serialNumber));

         try {
            Thread.sleep(RESET_WAIT_INTERVALL);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting");
         }
      } finally {
         out.close();
         if (port != null) {
            port.close();
         }
      }
   }

   /**
    * Sends a hello, and if the first reply is a device answer, keeps sending follow-up hellos and
    * collects each non-empty reply until a window yields nothing or times out. Each collected
    * reply becomes one ReducedDeviceInformation, in arrival order.
    */
   public static List<ReducedDeviceInformation> hello(String portName, int bitRate) throws IOException {
      List<ByteBuffer> l_resultBufferList = new ArrayList<ByteBuffer>();
      // A single-thread executor runs one reader window at a time, and the same reader instance is
      // resubmitted for each follow-up.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      SerialPortProxy port = openPort(portName, bitRate);

      final SerInputStream l_inputStream = new SerInputStream(port);
      final SerOutputStream l_outputStream = new SerOutputStream(port);

      // Each call polls for HELLO_TIMEOUT ms and returns every byte read in that window, possibly
      // none; it returns null if reading throws.
      class SerialInputStreamReader implements Callable<byte[]> {

         @Override
         public byte[] call() throws Exception {

            ByteBuffer l_resultBuffer = new ByteBuffer();

            byte[] l_readBuffer;
            int bytesRead;

            long start = System.currentTimeMillis();

            try {
               while (System.currentTimeMillis() - start < HELLO_TIMEOUT) {
                  if (l_inputStream.available() > 0) {
                     l_readBuffer = new byte[TMP_BUFFER_SIZE];
                     bytesRead = l_inputStream.read(l_readBuffer);
                     l_resultBuffer.append(l_readBuffer, 0, bytesRead);
                  }
               }
            } catch (IOException e) {
               LOG.log(Level.SEVERE, e.getMessage(), e);
               return null;
            }

            byte[] l_result = new byte[l_resultBuffer.getSize()];
            l_resultBuffer.copyInto(l_result, 0, 0, l_resultBuffer.getSize());
            return l_result;
         }
      }

      SerialInputStreamReader reader = new SerialInputStreamReader();
      try {
         // Submitted before the write so the read window is already open when the hello goes out.
         Future<byte[]> future = executor.submit(reader);
         l_outputStream.write(getHelloTelegram());
         try {
            // A TimeoutException here reaches the outer catch and is rethrown as IOException,
            // unlike a timeout inside the follow-up loop.
            byte[] answerBuffer = future.get(HELLO_TIMEOUT + 1000, TimeUnit.MILLISECONDS);
            boolean followUp = false;
            // Only a reply longer than one byte whose second byte is the DEVICE_ANSWER command
            // starts the follow-up phase; otherwise the method returns an empty list.
            if (answerBuffer != null && answerBuffer.length > 1 && answerBuffer[1] == CSBCommand.DEVICE_ANSWER.getByte()) {
               l_resultBufferList.add(new ByteBuffer().append(answerBuffer));
               followUp = true;
            }

            // Each iteration opens a new window, sends a follow-up hello, and stops on a null or
            // empty reply or on a timeout. Follow-up replies are not checked for the DEVICE_ANSWER
            // byte.
            while (followUp) {
               future = executor.submit(reader);
               l_outputStream.write(getFollowUpHelloTelegram());
               try {
                  answerBuffer = future.get(HELLO_TIMEOUT + 1000, TimeUnit.MILLISECONDS);
                  if (answerBuffer != null && answerBuffer.length != 0) {
                     l_resultBufferList.add(new ByteBuffer().append(answerBuffer));
                  } else {
                     followUp = false;
                  }
               } catch (TimeoutException e) {
                  followUp = false;
               }
            }

         } catch (Exception e) {
            LOG.log(Level.SEVERE, e.getMessage(), e);
            throw new IOException(e);
         }

      } finally {
         // shutdownNow stops the executor and tries to interrupt a still-running reader before the
         // streams and port are closed.
         executor.shutdownNow();
         l_outputStream.close();
         l_inputStream.close();

         if (port != null) {
            port.close();
         }
      }
      // Deserialization runs after the port is closed, on the buffers gathered above.
      return deserializeHelloResults(l_resultBufferList);
   }

   /**
    * Always opens the port with 8 as bitRate. Sends four 0xFF bytes, then waits RESET_WAIT_INTERVALL
    * (1000 ms).
    */
   public static void initBaudRate(String portName) throws IOException {
      SerialPortProxy port = openPort(portName, 8);
      SerOutputStream out = new SerOutputStream(port);
      try {
         // The init telegram has neither an address nor a CRC.
         out.write(getInitTelegramm());
         try {
            Thread.sleep(RESET_WAIT_INTERVALL);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting");
         }
      } finally {
         out.close();
         if (port != null) {
            port.close();
         }
      }

   }

   /**
    * Opens a SerialPortProxy for the given portName.
    * 
    * @param portName
    *            Name of the port to be opened.
    * @param bitRate
    *            Bit rate setting of the port.
    * @return SerialPortProxy of the port.
    * @throws IOException
    *             if opening the port fails.
    */
   private static SerialPortProxy openPort(String portName, int bitRate) throws IOException {

      SerialConfig l_config;
      SerialPortProxy l_port = null;

      // Framing is fixed; only bitRate and portName vary between callers.
      l_port = new SerialPortProxy();
      l_config = new SerialConfig();

      // bitRate is passed as the bit rate. Framing is fixed at 8 data bits, no parity and 1 stop bit.
      l_config.setBitRate(bitRate);
      l_config.setDataBits(SerialConfig.DATABITS_8);
      l_config.setParity(SerialConfig.PARITY_NONE);
      l_config.setStopBits(SerialConfig.STOPBITS_1);
      l_config.setPortName(portName);

      l_port.setConfig(l_config);
      // The transmit timeout is set only after the port is open.
      l_port.open();
      l_port.setTimeoutTx(100);

      // The caller owns the open port; each caller in this class closes it in a finally block.
      return l_port;
   }

   /**
    * Keeps input order; each buffer is passed to ReducedDeviceInformation with false as its second
    * argument.
    */
   private static List<ReducedDeviceInformation> deserializeHelloResults(List<ByteBuffer> helloBuffer) {
      List<ReducedDeviceInformation> resultList = new ArrayList<ReducedDeviceInformation>();

      for (ByteBuffer b : helloBuffer) {
         resultList.add(new ReducedDeviceInformation(b, false));
      }

      return resultList;
   }

   /**
    * Layout is address, RESET command, serial number, then CRC16 over all preceding bytes. With a
    * 4-byte serial number the telegram is 1 + 1 + 4 + 2 = 8 bytes.
    */
   private static byte[] getResetTelegramm(byte[] serialNumber) {
      ByteBuffer bb = new ByteBuffer();
      bb.append(BROADCAST_ADDRESS);
      bb.append(CSBCommand.RESET.getByte());
      bb.append(serialNumber);
      bb.append(CRC16.calcCRC16(bb));

      // Copies out exactly getSize bytes so the result has no unused capacity.
      byte[] b = new byte[bb.getSize()];
      bb.copyInto(b, 0, 0, bb.getSize());

      return b;
   }

   /**
    * Four bytes: broadcast address, HELLO command and the two CRC bytes.
    */
   private static byte[] getHelloTelegram() {
      ByteBuffer bb = new ByteBuffer();
      bb.append(BROADCAST_ADDRESS);
      bb.append(CSBCommand.HELLO.getByte());
      bb.append(CRC16.calcCRC16(bb));

      byte[] b = new byte[bb.getSize()];
      bb.copyInto(b, 0, 0, bb.getSize());

      return b;
   }

   private static byte[] getSetBaudrateTelegram(short address, CSBSetBaudrateDescription.CSBBaudrate baudrate) {
      ByteBuffer bb = new ByteBuffer();
      // The address and baudrate payload comes from CSBSetBaudrateDescription; this method only
      // appends the CRC over it.
      bb.append(CSBSetBaudrateDescription.getSerializedSetBaudrateCommand(address, baudrate));
      bb.append(CRC16.calcCRC16(bb));

      byte[] b = new byte[bb.getSize()];
      bb.copyInto(b, 0, 0, bb.getSize());

      return b;
   }

   /**
    * Same shape as the hello telegram, with the HELLO_FOLLOWUP command byte.
    */
   private static byte[] getFollowUpHelloTelegram() {
      ByteBuffer bb = new ByteBuffer();
      bb.append(BROADCAST_ADDRESS);
      bb.append(CSBCommand.HELLO_FOLLOWUP.getByte());
      bb.append(CRC16.calcCRC16(bb));

      byte[] b = new byte[bb.getSize()];
      bb.copyInto(b, 0, 0, bb.getSize());

      return b;
   }

   /**
    * Same layout as the reset telegram, with the FIND_ME command byte.
    */
   private static byte[] getFindMeTelegramm(byte[] serialnumber) {
      ByteBuffer bb = new ByteBuffer();
      bb.append(BROADCAST_ADDRESS);
      bb.append(CSBCommand.FIND_ME.getByte());
      bb.append(serialnumber);
      bb.append(CRC16.calcCRC16(bb));

      byte[] b = new byte[bb.getSize()];
      bb.copyInto(b, 0, 0, bb.getSize());

      return b;
   }

   private static byte[] getSetNewAddressTelegram(short newAddress, byte[] serialNumber) {
      ByteBuffer bb = new ByteBuffer();
      bb.append(BROADCAST_ADDRESS);
      bb.append(CSBCommand.SET_ADDRESS.getByte());
      bb.append(serialNumber);
      // The cast keeps only the low 8 bits of the short, so 300 (0x012C) is sent as 44 (0x2C).
      bb.append((byte) newAddress);
      bb.append(CRC16.calcCRC16(bb));

      byte[] b = new byte[bb.getSize()];
      bb.copyInto(b, 0, 0, bb.getSize());

      return b;
   }

   /**
    * Four 0xFF bytes sent as-is.
    */
   private static byte[] getInitTelegramm() {
      return new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
   }

   public static boolean isACK(byte controlField) {
      // True when bit 0 is set: 0x03 masks to 1 and gives true, 0x02 masks to 0 and gives false.
      return (controlField & CSB_CONTROL_ACK_MASK) == 1;
   }

   public static boolean isFUL(byte controlField) {
      // True when bit 1 is set: 0x02 gives true, 0x01 gives false.
      return (controlField & CSB_CONTORL_FUL_MASK) != 0;
   }
}
