/*
 * Finds a smartcard applet over PC/SC with javax.smartcardio, talks to it through short APDUs, and
 * computes the hashes and encrypted payloads used for challenge-response login and password
 * change. pollSmartcard selects the applet and returns a connected Card. Callers pass that card's
 * channel to the other card methods. Each of those builds a command with class byte 0xB0, an
 * instruction byte, zero P1/P2 and one length byte, then maps the returned status word to a value
 * or to a SmartcardException subtype. The crypto methods are purely local: response chains two
 * SHA-256 digests, and changePassword combines SHA-256, AES-CBC and HMAC-SHA256. Byte results go
 * back to callers as short arrays holding unsigned values 0..255.
 */
package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.utils.ByteBuffer;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

public class Cola2SecurityHelper {

    private static final Logger LOG = Logger.getLogger(Cola2SecurityHelper.class.getName());

    /**
     * Compared with ResponseAPDU.getSW, which packs SW1 and SW2 into one int, SW1 in the high
     * byte.
     */
    private static final int RESPONSE_OK = 0x9000;

    private static final byte SOPAS_CLA = (byte)0xB0;
    static final byte VERIFY_INS = (byte) 0x40;
    static final byte RESET_PIN_INS = (byte) 0x57;
    static final byte PASSWORD_INS = (byte) 0x20;
    static final byte GET_REMAINING_PIN_TRIES_INS = (byte) 0x55;
    static final byte GET_INSTALL_PARAMS_INS = (byte) 0x50;
    static final byte NEED_VERIFICATION_INS = (byte) 0x47;
    static final byte GET_USERLEVEL_INS = (byte) 0x30;
    static final byte GET_NAME_INS = (byte) 0x37;
    static final byte GET_USAGE_COUNT_INS = (byte) 0x45;

    /**
     * These status words are all below 0x8000, so widening the short to int for the getSW
     * comparison keeps their value.
     */
    private static final short SW_UNBLOCK_PASSWORD_WRONG = (short) 0x6306;
    private static final short SW_PIN_VERIFICATION_REQUIRED = (short) 0x6301;
    private static final short SW_CARD_BLOCKED = (short) 0x6999;

    private static final String AES_ALGORITHM = "AES";
    private static final String AES_CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";
    private static final String SHA_256_ALGORITHM = "SHA-256";
    private static final String HMAC_SHA256 = "HmacSHA256";

    /**
     * Sent as the name in the SELECT issued by pollSmartcard; a card counts as ours only if it
     * accepts this identifier.
     */
    private static final byte[] SOPAS_SMARTCARD_AID = new byte[] { 0x02, 0x02,0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, (byte)0x00, (byte)0x00};
    private static final byte[] SOPAS_SMARTCARD_AID_DEPRECATED = new byte[] { 0x01, 0x02,0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, (byte)0x00, (byte)0x00};

    public static final byte[] SALT = new byte[]{};
    /**
     * Placed between the user level name and the salt in the first hash input of response, so the
     * card side must use the same bytes.
     */
    public static final String SENSOR_NAME_FOR_CR = ":SICK Sensor:";

    /**
     * Returns the first present card whose applet accepts the SELECT. Returns null if the terminal
     * list cannot be read or no reader matches. A CardException on one reader is logged and the
     * next reader is tried, but a blocked applet stops the search at once with
     * CardBlockedException.
     */
    public static Card pollSmartcard() throws CardBlockedException {
        TerminalFactory terminalFactory = TerminalFactory.getDefault();
        Card card;

        List<CardTerminal> terminals;
        try {
            terminals = terminalFactory.terminals().list();
        } catch (CardException e) {
            LOG.severe("Cannot list card terminals: " + e.getMessage());
            return null;
        }


        for (int i = 0; i < terminals.size(); i++) {
            try {
                CardTerminal cardTerminal = terminals.get(i);

                if (!cardTerminal.isCardPresent()) {
                    LOG.fine("No card found in reader: " + cardTerminal);
                    continue;
                }

                // The "*" protocol lets the terminal pick whichever protocol the card supports.
                card = cardTerminal.connect("*");

                // ISO 7816-4 SELECT by name: INS 0xA4 with P1 0x04 and the AID as command data.
                ResponseAPDU responseAPDU = card.getBasicChannel().transmit(
                        new CommandAPDU(0x00, 0xa4, 0x04, 0x00, SOPAS_SMARTCARD_AID));

                // It is checked before success so that a blocked applet is reported, not skipped.
                if (responseAPDU.getSW() == SW_CARD_BLOCKED) {
                    // Disconnect errors are swallowed so that the caller always sees the
                    // blocked-card exception and not a transport error.
                    try { card.disconnect(false); } catch (CardException ignored) { }
                    throw new CardBlockedException("The card is blocked");
                }

                if (responseAPDU.getSW() == RESPONSE_OK) {
                    return card;
                }
                // Cards that reject the AID are released before the loop moves to the next reader.
                card.disconnect(false);
                LOG.fine("No SICK Smartcard found");
            } catch (CardException e) {
                LOG.warning(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Sends the unblock code as command data with its length in the Lc byte, so ownPIN must be
     * 1..255 bytes long. Nothing is returned on success. Status 0x6306 means the unblock code was
     * wrong, and any other non-OK status is reported as a missing applet.
     */
    public static void smartcardResetPIN(CardChannel channel, byte[] ownPIN) throws SmartcardException {

        try {
            ByteBuffer byteBuffer = new ByteBuffer();
            byteBuffer.append(SOPAS_CLA);
            byteBuffer.append(RESET_PIN_INS);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)ownPIN.length);
            byteBuffer.append(ownPIN);

            // The ByteBuffer content is copied into an exact-size array, because CommandAPDU
            // parses the whole array as header, length and data.
            byte[] command = new byte[byteBuffer.getSize()];
            byteBuffer.copyInto(command, 0, 0, byteBuffer.getSize());

            ResponseAPDU responseAPDU = channel.transmit(new CommandAPDU(command));
            if (responseAPDU.getSW() == RESPONSE_OK) {
                byte[] data = responseAPDU.getData();
            } else if(responseAPDU.getSW() == SW_UNBLOCK_PASSWORD_WRONG) {
                throw new SmartcardException("You did enter a wrong super password.");
            }else {
                throw new NoSICKSmartcardException("Smartcard detected but no SICK AG applets found.");
            }
        } catch (CardException e) {
            LOG.severe("Error while reading smartcard: " + e.getMessage());
            throw new SmartcardException(e);
        }
    }

    /**
     * Requires a verified PIN when the card answers 0x6301, which is then raised as
     * NeedPINVerificationException.
     */
    public static String smartcardGetName(CardChannel channel) throws SmartcardException {

        try {
            ByteBuffer byteBuffer = new ByteBuffer();
            byteBuffer.append(SOPAS_CLA);
            byteBuffer.append(GET_NAME_INS);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)0x00);
            // In a short APDU, Le 0x00 asks for up to 256 response bytes.
            byteBuffer.append((byte)0x00); // Length

            byte[] command = new byte[byteBuffer.getSize()];
            byteBuffer.copyInto(command, 0, 0, byteBuffer.getSize());

            ResponseAPDU responseAPDU = channel.transmit(new CommandAPDU(command));
            if (responseAPDU.getSW() == RESPONSE_OK) {
                byte[] data = responseAPDU.getData();

                // Each name part is preceded by its length written as a single digit character
                byte firstNameLength = Byte.valueOf(""+(char)data[0]);
                // Example: data "3abc2de" gives first name length 3 and bytes 1..3 "abc". data[4]
                // is '2', so the last name is bytes 5..6 "de", and the result is "abc de". A
                // length character that is not a digit makes Byte.valueOf throw
                // NumberFormatException.
                byte[] firstNameRaw = Arrays.copyOfRange(data, 1, 1+firstNameLength);
                String firstName = new String(firstNameRaw);

                byte lastNameLength = Byte.valueOf(""+(char)data[1+firstNameLength]);
                // The end index is 1 + first length + 1 + last length, just past the second part;
                // the remaining bytes are ignored.
                byte[] lastNameRaw = Arrays.copyOfRange(data, 1 + firstNameLength + 1, lastNameLength+1+firstNameLength+1);
                String lastName = new String(lastNameRaw);
                return firstName+" "+lastName;

            }else if(responseAPDU.getSW() == SW_UNBLOCK_PASSWORD_WRONG) {
                throw new SmartcardException("You did enter a wrong super password.");
            }else if(responseAPDU.getSW() == SW_PIN_VERIFICATION_REQUIRED){
                throw new NeedPINVerificationException("You need to enter your PIN first.");
            }else {
                throw new NoSICKSmartcardException("Smartcard detected but no SICK AG applets found.");
            }
        } catch (CardException e) {
            LOG.severe("Error while reading smartcard: " + e.getMessage());
            throw new SmartcardException(e);
        }
    }

    /**
     * Returns the first data byte as a signed Java byte, so counts above 127 come back negative.
     * An OK response with no data throws ArrayIndexOutOfBoundsException. Every non-OK status is
     * reported as NoSICKSmartcardException.
     */
    public static byte smartcardGetUsageCount(CardChannel channel) throws SmartcardException {

        try {
            ByteBuffer byteBuffer = new ByteBuffer();
            byteBuffer.append(SOPAS_CLA);
            byteBuffer.append(GET_USAGE_COUNT_INS);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)0x00);

            byte[] command = new byte[byteBuffer.getSize()];
            byteBuffer.copyInto(command, 0, 0, byteBuffer.getSize());

            ResponseAPDU responseAPDU = channel.transmit(new CommandAPDU(command));
            if (responseAPDU.getSW() == RESPONSE_OK) {
                byte data[] = responseAPDU.getData();
                return data[0];
            }else {
                throw new NoSICKSmartcardException("Smartcard detected but no SICK AG applets found.");
            }
        } catch (CardException e) {
            LOG.severe("Error while reading smartcard: " + e.getMessage());
            throw new SmartcardException(e);
        }
    }

    /**
     * Returns the response data unchanged. Its layout is interpreted only by callers.
     */
    public static byte[] getInstallParams(CardChannel channel) throws SmartcardException {

        try {
            ByteBuffer byteBuffer = new ByteBuffer();
            byteBuffer.append(SOPAS_CLA);
            byteBuffer.append(GET_INSTALL_PARAMS_INS);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)0x00);

            byte[] command = new byte[byteBuffer.getSize()];
            byteBuffer.copyInto(command, 0, 0, byteBuffer.getSize());

            ResponseAPDU responseAPDU = channel.transmit(new CommandAPDU(command));
            if (responseAPDU.getSW() == RESPONSE_OK) {
                byte data[] = responseAPDU.getData();
                return data;
            }else {
                throw new NoSICKSmartcardException("Smartcard detected but no SICK AG applets found.");
            }
        } catch (CardException e) {
            LOG.severe("Error while reading smartcard: " + e.getMessage());
            throw new SmartcardException(e);
        }
    }

    /**
     * Returns true only on 0x9000. A wrong PIN and every other status give false, so only
     * transport failures throw.
     */
    public static boolean smartcardVerifyPIN(CardChannel channel, byte[] ownPIN) throws SmartcardException {

        try {
            ByteBuffer byteBuffer = new ByteBuffer();
            byteBuffer.append(SOPAS_CLA);
            byteBuffer.append(VERIFY_INS);

            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)ownPIN.length);
            byteBuffer.append(ownPIN);

            byte[] command = new byte[byteBuffer.getSize()];
            byteBuffer.copyInto(command, 0, 0, byteBuffer.getSize());

            ResponseAPDU responseAPDU = channel.transmit(new CommandAPDU(command));
            if (responseAPDU.getSW() == RESPONSE_OK) {
                byte[] data = responseAPDU.getData();
                return true;
            } else {
                return false;
            }
        } catch (CardException e) {
            LOG.severe("Error while reading smartcard: " + e.getMessage());
            throw new SmartcardException(e);
        }
    }

    /**
     * Reports that verification is needed unless the card answers OK with first data byte 0x01.
     * Any error status also yields true.
     */
    public static boolean smartcardNeedPINVerification(CardChannel channel) throws SmartcardException {

        try {
            ByteBuffer byteBuffer = new ByteBuffer();
            byteBuffer.append(SOPAS_CLA);
            byteBuffer.append(NEED_VERIFICATION_INS);

            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)0x00);

            byte[] command = new byte[byteBuffer.getSize()];
            byteBuffer.copyInto(command, 0, 0, byteBuffer.getSize());

            ResponseAPDU responseAPDU = channel.transmit(new CommandAPDU(command));
            if (responseAPDU.getSW() == RESPONSE_OK) {
                byte[] data = responseAPDU.getData();
                return data[0] != 0x01;
            }else {
                return true;
            }
        } catch (CardException e) {
            LOG.severe("Error while reading smartcard: " + e.getMessage());
            throw new SmartcardException(e);
        }
    }

    /**
     * On a non-OK status, the status appears in the message as a decimal int, e.g. 0x6301 prints
     * as 25345.
     */
    public static byte smartcardGetRemainingPINTries(CardChannel channel) throws SmartcardException {

        try {
            ByteBuffer byteBuffer = new ByteBuffer();
            byteBuffer.append(SOPAS_CLA);
            byteBuffer.append(GET_REMAINING_PIN_TRIES_INS);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)0x00);

            byte[] command = new byte[byteBuffer.getSize()];
            byteBuffer.copyInto(command, 0, 0, byteBuffer.getSize());

            ResponseAPDU responseAPDU = channel.transmit(new CommandAPDU(command));
            if (responseAPDU.getSW() == RESPONSE_OK) {
                byte[] data = responseAPDU.getData();
                return data[0];
            }else {
                throw new SmartcardException("Got SW: " + responseAPDU.getSW());
            }
        } catch (CardException e) {
            LOG.severe("Error while reading smartcard: " + e.getMessage());
            throw new SmartcardException(e);
        }
    }


    /**
     * Data layout is user level byte, response length, response, challenge length, challenge. That
     * is why Lc is 3 plus both lengths: a 32-byte response and 16-byte challenge give Lc 51, and
     * the total must stay within 255. The card's answer is returned as unsigned values.
     */
    public static short[] smartcardResponse(byte[] challenge, DAUserLevel userLevel, byte[] salt, byte[] response,  CardChannel channel) throws SmartcardException {

        try {
            ByteBuffer byteBuffer = new ByteBuffer();
            byteBuffer.append(SOPAS_CLA);
            byteBuffer.append(PASSWORD_INS);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)(3+response.length+ challenge.length)); //userlevel, length of response, response, challenge length, challenge

            // Only the low 8 bits of the level's integer value are sent.
            byteBuffer.append((byte)userLevel.intValue());

            byteBuffer.append((byte)response.length); // length
            byteBuffer.append(response);
            byteBuffer.append((byte)challenge.length); //length
            byteBuffer.append(challenge);

            byte[] command = new byte[byteBuffer.getSize()];
            byteBuffer.copyInto(command, 0, 0, byteBuffer.getSize());

            ResponseAPDU responseAPDU = channel.transmit(new CommandAPDU(command));
            if (responseAPDU.getSW() == RESPONSE_OK) {
                byte[] data = responseAPDU.getData();
                return convertByteToShort(data);
            }else if(responseAPDU.getSW() == SW_PIN_VERIFICATION_REQUIRED){
                throw new NeedPINVerificationException("Smartcard detected but PIN verification needed.");
            }else {
                throw new NoSICKSmartcardException("Smartcard detected but no SICK AG applets found.");
            }
        } catch (CardException e) {
            LOG.warning(e.getMessage());
            throw new SmartcardException(e);
        }
    }

    /**
     * Sends the challenge with its own length prefix and decodes the first response byte as a bit
     * mask of user levels. An OK answer with no data yields an empty list.
     */
    public static List<DAUserLevel> smartcardGetSupportedUserlevel(byte[] challenge,  CardChannel channel) throws SmartcardException {

        List<DAUserLevel> userlevels = new ArrayList<DAUserLevel>();
        try {
            ByteBuffer byteBuffer = new ByteBuffer();
            byteBuffer.append(SOPAS_CLA);
            byteBuffer.append(GET_USERLEVEL_INS);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)0x00);
            byteBuffer.append((byte)(1+challenge.length)); //challenge length, challenge

            byteBuffer.append((byte)challenge.length);
            byteBuffer.append(challenge);

            byte[] command = new byte[byteBuffer.getSize()];
            byteBuffer.copyInto(command, 0, 0, byteBuffer.getSize());

            ResponseAPDU responseAPDU = channel.transmit(new CommandAPDU(command));
            if (responseAPDU.getSW() == RESPONSE_OK) {
                byte[] data = responseAPDU.getData();
                if(data.length > 0) {
                    // Each set bit marks a supported user level
                    byte userlevelFlags = data[0];
                      // Bit i maps to DAUserLevel.fromInteger(i); e.g. flags 0x05 give levels 0
                      // and 2, and flags 0x80 give level 7.
                      for(int index = 0; index < 8 ; index ++){
                          if(isBitSet(userlevelFlags, index)){
                              userlevels.add(DAUserLevel.fromInteger(index));
                          }
                      }
                }
            }else {
                throw new NoSICKSmartcardException("Smartcard detected but no SICK AG applets found.");
            }
        } catch (CardException e) {
            LOG.warning(e.getMessage());
            throw new SmartcardException(e);
        }
        return userlevels;
    }

    private static Boolean isBitSet(byte b, int pos) {
        // b is sign-extended to int, but bits 0..7 keep their value, so position 7 still tests the
        // top bit of the byte.
        return (b & (1 << pos)) != 0;
    }

    /**
     * Turns level values 0..7 into the ASCII names hashed by response. Any other value throws
     * IllegalArgumentException.
     */
    private static byte[] convertUserLevel(DAUserLevel userLevel){

        switch (userLevel.intValue()){
            case 0: return "Run".getBytes();

            case 1: return "Operator".getBytes();
            case 2: return "Maintenance".getBytes();
            case 3: return "AuthorizedClient".getBytes();
            case 4: return "Service".getBytes();
            case 5: return "SICKService".getBytes();
            case 6: return "Production".getBytes();
            case 7: return "Developer".getBytes();
        }

        throw new IllegalArgumentException("The ordinal value of the given userlevel is not known: " + userLevel.intValue());

    }

    /**
     * @return short[32]
     */
    public static short[] response(short[] reduced, DAUserLevel userLevel, byte[] challenge, byte[] salt) throws NoSuchAlgorithmException {

        MessageDigest digest = MessageDigest.getInstance(SHA_256_ALGORITHM);

        byte[] userLevelBytes = convertUserLevel(userLevel);
        // The char count of the sensor name is used as its byte count, which holds for these
        // single-byte characters.
        int size = userLevelBytes.length + SENSOR_NAME_FOR_CR.length() + salt.length;
        byte[] part1 = new byte[size];

        ByteBuffer buffer = new ByteBuffer();
        buffer.append(userLevelBytes);
        buffer.append(SENSOR_NAME_FOR_CR.getBytes());
        buffer.append(salt);
        buffer.copyInto(part1, 0, 0, buffer.getSize());
        digest.update(part1);

        digest.update(challenge);

        byte[] part2 = digest.digest();
        digest.reset(); // reset before using
        digest.update(part2);
        // Each short in reduced contributes only its low 8 bits, so it is expected to hold values
        // 0..255.
        digest.update(convertShortToByte(reduced));


        byte[] digested = digest.digest();
        return convertByteToShort(digested);
    }

    /// Cryptographic parts for password change

    public static short[] changePassword(DAUserLevel userLevel, byte[] salt, byte[] oldPassword, byte[] newPassword) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {


        byte[] hashOld = calcSHA256Hash(salt, oldPassword);
        byte[] hashNew = calcSHA256Hash(salt, newPassword);


        // Encrypt mode is initialised without an IV, so the cipher generates one; it is read back
        // with getIV for both the HMAC and the payload.
        Cipher aesCipher = configureAESCipher(hashOld, Cipher.ENCRYPT_MODE, null);

        byte[] encryptedMsg = encryptWithAES128(aesCipher, hashNew);

        String s = Arrays.toString(encryptedMsg);
        System.out.println("EncMsg: " + s);


        byte[] sha256hash = calculateHMAC(hashOld, aesCipher.getIV(), encryptedMsg);

        byte[] toSend = concatenate(aesCipher.getIV(), encryptedMsg, sha256hash);
        // Runs a local decrypt round-trip that only prints its checks. It throws only on cipher
        // errors such as BadPaddingException, never on a mismatch.
        decryptAndCompare(hashOld, hashNew, aesCipher.getIV(), sha256hash, toSend);


        return convertByteToShort(toSend);
    }

    /**
     * Helper method for testing - local operations only
     */
    private static void decryptAndCompare(byte[] hashOld, byte[] hashNew, byte[] IV, byte[] hash, byte[] message) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        // Splits the payload as built by concatenate: first 16 bytes IV, last 32 bytes HMAC,
        // middle ciphertext. A message shorter than 48 bytes makes the array size negative and
        // throws.
        byte[] iv = new byte[16];
        System.arraycopy(message, 0, iv, 0, 16);

        Cipher aesCipherDec = configureAESCipher(hashOld, Cipher.DECRYPT_MODE, new IvParameterSpec(iv));

        byte[] encryptedMessage = new byte[message.length-16-32];
        byte[] transmittedHash = new byte[32];

        System.arraycopy(message, 16, encryptedMessage,0, message.length-16-32);
        System.arraycopy(message, message.length-32, transmittedHash, 0, 32);

        byte[] decryptedMessage = aesCipherDec.doFinal(encryptedMessage);

        System.out.println("--------------------------------------------------------------------------------------");
        System.out.println("IV over the line\t\t\t\t: "+Arrays.toString(iv));
        System.out.println("HMAC hash transferred\t\t\t\t: "+Arrays.toString(transmittedHash));

        System.out.println("Is hash for new passwort correct\t\t: "+Arrays.equals(decryptedMessage, hashNew));
        System.out.println("Is IV correct\t\t\t\t\t: "+Arrays.equals(IV, iv));
        System.out.println("Is HMAC correct\t\t\t\t\t: "+Arrays.equals(hash, transmittedHash));
        System.out.println("--------------------------------------------------------------------------------------");
    }

    /**
     * The order IV, ciphertext, MAC is the layout decryptAndCompare splits again.
     */
    private static byte[] concatenate(byte[] IV, byte[] encryptedMsg, byte[] hash) {


        byte result[] = new byte[IV.length + encryptedMsg.length + hash.length];
        System.arraycopy(IV,0,result,0,IV.length); //copy of IV
        System.arraycopy(encryptedMsg,0,result,IV.length,encryptedMsg.length); //encrypted new account password
        System.arraycopy(hash,0,result,IV.length+encryptedMsg.length,hash.length);

        return result;
    }

    /**
     * Unlike the AES key, the HMAC key is the whole 32-byte hash. The MAC covers the IV followed
     * by the ciphertext, in that order.
     */
    private static byte[] calculateHMAC(byte[] hashOld, byte[] IV, byte[] encryptedMsg) throws NoSuchAlgorithmException, InvalidKeyException {

        Mac sha256_HMAC = Mac.getInstance(HMAC_SHA256);
        SecretKeySpec secret_key = new SecretKeySpec(hashOld, HMAC_SHA256);
        sha256_HMAC.init(secret_key);
        byte joined[] = new byte[IV.length+encryptedMsg.length]; // hmac creation - IV concatenated with enc new acc pass
        System.arraycopy(IV,0,joined,0,IV.length); //copy of IV
        System.arraycopy(encryptedMsg,0,joined,IV.length,encryptedMsg.length); //encrypted new account password
        byte[] hash = sha256_HMAC.doFinal(joined);
        return hash;
    }

    private static byte[] encryptWithAES128(Cipher aesCipher, byte[] hashNew) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
        return aesCipher.doFinal(hashNew);
    }

    /**
     * Both modes use the first 16 bytes of hashPass as an AES-128 key. Decrypt mode needs the IV
     * spec; encrypt mode ignores it. Any other mode throws IllegalArgumentException.
     */
    private static Cipher configureAESCipher(byte[] hashPass, int opMode, IvParameterSpec ivParameterSpec) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {

        hashPass = reduceTo128Bit(hashPass);
        SecretKeySpec secretKeySpec = new SecretKeySpec(hashPass, AES_ALGORITHM);
        Cipher aesCipher = Cipher.getInstance(AES_CBC_PKCS5_PADDING);
        if(opMode == Cipher.ENCRYPT_MODE) {
            aesCipher.init(opMode, secretKeySpec);
        }else if(opMode == Cipher.DECRYPT_MODE){
            aesCipher.init(opMode, secretKeySpec, ivParameterSpec);
        }else{
            throw new IllegalArgumentException("No mode: "+opMode+" available");
        }
        return aesCipher;
    }

    private static byte[] reduceTo128Bit(byte[] passHash) {

        byte[] result = new byte[16];
        // Input shorter than 16 bytes makes System.arraycopy throw ArrayIndexOutOfBoundsException.
        System.arraycopy(passHash, 0, result, 0,16);
        return result;
    }

    /**
     * Hashes the password bytes first and the salt second; both old and new passwords go through
     * this method.
     */
    private static byte[] calcSHA256Hash(byte[] salt, byte[] oldPassword) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(SHA_256_ALGORITHM);
        digest.update(oldPassword);
        digest.update(salt);
        return digest.digest();
    }

    /**
     * Runs a fixed sequence against the first matching card: verification check, PIN reset with a
     * fixed unblock code, tries count and install parameters. Then come a PIN check with "1234", a
     * name read and a tries count, ending with two verification checks five seconds apart. Any
     * card error ends the run with an exception.
     */
    public static void main(String[] args) throws InvalidAlgorithmParameterException, SmartcardException, InterruptedException {

        Card card = pollSmartcard();
        if (card == null) {
            System.out.println("No SICK Smartcard found");
            return;
        }

        CardChannel channel = card.getBasicChannel();

        boolean b = smartcardNeedPINVerification(channel);
        System.out.println("Need verification: "+b);

        byte[] ownPinCode = new byte[]{'u','n','b','l','o','c','k',};
        smartcardResetPIN(channel, ownPinCode);

        byte remainingPinTries = smartcardGetRemainingPINTries(channel);
        System.out.println("Unlock complete. New TryCount: "+remainingPinTries);

        byte[] installParams = getInstallParams(channel);
        // Decoded with the platform default charset, next to the numeric dump below.
        String str = new String(installParams);

        System.out.println("Install Parameters: ".concat(str));
        System.out.println("Install Parameters: "+Arrays.toString(installParams));

        b = smartcardNeedPINVerification(channel);
        System.out.println("Need verification: "+b);

        byte[] password = "1234".getBytes();
        boolean accepted = smartcardVerifyPIN(channel, password);
        if(accepted){
            System.out.println("PIN accepted!");
        }else{
            System.out.println("Wrong PIN!");
        }

        String name = smartcardGetName(channel);

        remainingPinTries = smartcardGetRemainingPINTries(channel);
        System.out.println("Remaining PIN tries: "+remainingPinTries);

        b = smartcardNeedPINVerification(channel);
        System.out.println("Need verification: "+b);


        Thread.sleep(5000);
        b = smartcardNeedPINVerification(channel);
        System.out.println("Need verification: "+b);
    }

    /**
     * Reads two hex digits per byte, high digit first: "0A1f" gives {0x0A, 0x1F}. An odd length
     * throws StringIndexOutOfBoundsException on the last pair. Character.digit yields -1 for a
     * non-hex character, and that value is folded into the byte as is.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public static byte[] convertShortToByte(short[] reduced) {

        // Keeps only the low 8 bits of each value: 255 becomes byte -1 and 300 becomes 44.
        byte[] byteRep = new byte[reduced.length];
        for(int index = 0; index < reduced.length; index++){
            byteRep[index] = (byte) (reduced[index]);
        }
        return byteRep;
    }

    public static short[] convertByteToShort(byte[] bytes) {

        short[] shortRep = new short[bytes.length];
        for(int index = 0; index < bytes.length; index++){
            // Masking with 0xFF reads the byte as unsigned, so byte -1 becomes 255 instead of -1.
            shortRep[index] = (short)(bytes[index] & 0x00FF);
        }
        return shortRep;
    }
}
