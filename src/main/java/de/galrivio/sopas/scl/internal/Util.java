package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.communication.sync.napi4.AccessModeException;
import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DASRTException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;
import de.galrivio.sopas.utils.HubAddress;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class {@code Util} contains helper methods for implementing the Structured Configuration Library. Its methods are public for the sole reason of
 * allowing the device layer implementation to use these without a need for duplicating their code. They are <b>NOT</b> intended to be used by the
 * library's user.
 */
public final class Util {

    /** The separator for CID item names. */
    private static final String CID_ITEM_NAME_SEPARATOR = "."; //$NON-NLS-1$

    /** Private c'tor. */
    private Util() {
    }

    /**
     * Returns whether calling the specified requested user level actually needs performing a Login() operation.
     * 
     * @param  device
     *             The underlying device instance
     * @param  userLevel
     *             The requested user level
     * @return {@code true}: login needed; {@code false}: no login needed.
     */
    public static boolean needsLogin(final IDADevice device, final DAUserLevel userLevel) {
        // On a Cola2 device, login is skipped only when the current level is at least the
        // requested one. A null current level always needs a login.
        if (device instanceof Cola2DeviceImpl) {
            // special case handling when using on top of a ColaApplication
            return ((null != device.getUserLevel()) && (device.getUserLevel().compareTo(userLevel) >= 0)) ? false : true;
        }

        // Run needs no login, and exclusive access needs none for any level.
        return (userLevel.equals(DAUserLevel.RUN) || device.hasExclusiveAccess()) ? false : true;
    }

    /**
     * Returns whether calling the specified requested user level actually needs performing a Login() operation. The called DAMethod might be passed
     * to implement pecularities with Cola 2 Login while some functions (i.e. SetPassword) are performed with user level "Run" without requesting
     * Login().
     * 
     * @param  device
     *             The underlying device instance
     * @param  userLevel
     *             The requested user level
     * @param  method
     *             The DAMethod to be called
     * @return {@code true}: login needed; {@code false}: no login needed.
     */
    public static boolean needsLogin(final IDADevice device, final DAUserLevel userLevel, final IDAMethod method) {
        if (device instanceof Cola2DeviceImpl) {
            // special case handling when using on top of a ColaApplication
            return ((null != device.getUserLevel()) && (device.getUserLevel().compareTo(userLevel) >= 0)) ? false : true;
        }

        // On non-Cola2 devices, a method named "SetPassword" always needs a login, even at Run or
        // with exclusive access.
        return (userLevel.equals(DAUserLevel.RUN) || device.hasExclusiveAccess()) && !"SetPassword".equals(method.getName()) ? false : true; //$NON-NLS-1$
    }

    /**
     * Converts a {@code HubAddress} to a compatible list of integers.
     * 
     * @param  hubAddress
     *             The {@code HubAddress} to transform
     * @return The converted {@link List} of {@link Integer}s
     */
    public static List<Integer> fromHubAddress(final HubAddress hubAddress) {
        // Null and the root address both give an immutable empty list. Any other address gives a
        // new, modifiable list.
        if ((null == hubAddress) || hubAddress.equals(HubAddress.ROOT_ADDRESS)) {
            return Collections.emptyList();
        }

        final ArrayList<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < hubAddress.getSubAddresses().length; ++i) {
            result.add(Integer.valueOf(hubAddress.getSubAddresses()[i]));
        }
        return result;
    }

    /**
     * Calculates the MD5 checksum for the given string.
     * 
     * @param  text
     *             String to calculate for
     * @return MD5 checksum
     */
    public static long calcMD5(final String text) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        messageDigest.reset();
        // getBytes uses the platform default charset, so non-ASCII text can hash differently on
        // different platforms.
        messageDigest.update(text.getBytes());
        final byte[] digest = messageDigest.digest();

        // we need a temporary variable to avoid a cast to int
        long res1 = 0, res2 = 0, res3 = 0, res4 = 0;
        // Each 4-byte group of the 16-byte digest is read little-endian into a long. The shift
        // factor is long, so 0xff * 2^24 cannot overflow int. For example, bytes 01 02 00 00 give
        // 0x0201 = 513.
        for (int i = 0; i < 4; i++) {
            final long shiftFactor = 1L << (i * 8);
            res1 += (digest[0 + i] & 0xff) * shiftFactor;
            res2 += (digest[0 + i + 4] & 0xff) * shiftFactor;
            res3 += (digest[0 + i + 8] & 0xff) * shiftFactor;
            res4 += (digest[0 + i + 12] & 0xff) * shiftFactor;
        }

        // The XOR of the four words lies in 0 to 2^32 - 1. A result of 0 becomes 1 and 2 becomes
        // 3, so neither value is ever returned.
        final long result = res1 ^ res2 ^ res3 ^ res4;
        return ((0 != result) ? ((2 != result) ? result : 3) : 1);
    }

    /**
     * Checks whether the given {@link List} of {@link TransactionResult}s represents an error and builds an appropriate
     * {@link DAException}.
     * 
     * @param result
     *            Received transaction results
     * 
     * @return {@link DAException}
     */
    @SuppressWarnings("rawtypes")
    public static DAException buildException(final List<? extends TransactionResult> result) {
        DAException retValue = null;

        // Only a single ErrorResult is mapped by its cause. An empty list, several results or a
        // non-error result become a connection exception that names the list. The method never
        // returns null.
        if ((1 == result.size()) && (result.get(0) instanceof ErrorResult)) {
            final ErrorResult errResult = (ErrorResult) result.get(0);
            final Napi4Exception cause = errResult.getCause();
            if (cause instanceof AccessModeException) {
                retValue = new DAAccessException(cause);
            } else if (cause instanceof ErrorResponseException) {
                final int errorIndex = ((ErrorResponseException) cause).getErrorIndex();
                // The device error index is carried into the exception so callers can tell which
                // error was reported.
                retValue = new DASRTException(errorIndex, cause);
            } else {
                retValue = new DAConnectionException(cause);
            }
        } else {
            retValue = new DAConnectionException("Unexpected response: " + result); //$NON-NLS-1$
        }

        return retValue;
    }

    /**
     * Checks whether the given reply is valid.
     * 
     * @param result
     *            Received transaction results
     * @param exptResultSize
     *            Expected size within the result
     * @return {@code true}: result is as expected; {@code false}: result differs from expectation.
     */
    @SuppressWarnings("rawtypes")
    public static boolean isValid(final List<? extends TransactionResult> result, final int exptResultSize) {
        // A count mismatch fails before any type is checked, so an empty list is valid only when
        // the expected size is 0.
        if (result.size() != exptResultSize) {
            return false;
        }

        for (TransactionResult singleRes : result) {
            // every result must be an answer (type 1)
            if (singleRes.getType() != TransactionResult.TYPE_REGULAR) {
                return false;
            }
        }
        return true;
    }

    /**
     * Strips CID SICK name from parent streulicht.level1 ==> level1
     * 
     * @param name
     *            name to simplify
     * @return simplified name
     */
    public static String simplifyCIDItemName(final String name) {
        int index;

        index = name.indexOf(CID_ITEM_NAME_SEPARATOR);
        if (index < 0) { // no parent
            return name;
        }

        // The last separator is used, so "a.b.c" becomes "c" and only the innermost segment is
        // kept. A name ending in "." gives an empty string.
        index = name.lastIndexOf(CID_ITEM_NAME_SEPARATOR);
        return name.substring(index + 1);
    }
}
