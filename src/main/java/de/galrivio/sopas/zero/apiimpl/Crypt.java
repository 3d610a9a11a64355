/*
 * Encrypts and decrypts byte arrays and streams with a Blowfish cipher whose key is derived in
 * code. All public methods go through getCipher, which builds the key spec once and caches it in a
 * static field. The byte-array methods and the output-stream factory wrap every failure in
 * CryptException, while the input-stream factory passes GeneralSecurityException on to the caller.
 */
package de.galrivio.sopas.zero.apiimpl;

import de.galrivio.sopas.fileformat.standard.core.CryptException;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public final class Crypt {

    private static SecretKeySpec ms_skeySpec;

    private Crypt() {
        super();
    }

    public static OutputStream createCryptingOutputStream( OutputStream os ) throws CryptException {
        try {
            return new CipherOutputStream( os, getCipher( Cipher.ENCRYPT_MODE ));
        }
        catch ( final Exception e ) {
            throw new CryptException( "ERR.CRYPT_DECRYPTING_1" );
        }
    }

    /**
     * Decryption errors that occur while the returned stream is read are not reported here; only
     * cipher setup failures are thrown.
     */
    public static InputStream createDecryptingInputStream( InputStream is ) throws GeneralSecurityException {
        return new CipherInputStream( is, getCipher( Cipher.DECRYPT_MODE ));
    }

    /**
     * A new Cipher is created and initialised on each call, so the cached key spec is the only
     * state that callers share.
     */
    private static Cipher getCipher( int mode ) throws GeneralSecurityException {
        if ( ms_skeySpec == null ) {
            final byte[] keyBytes = createKeyBytes( 15 );

            ms_skeySpec = new SecretKeySpec( keyBytes, "Blowfish" );
        }
        final Cipher cipher = Cipher.getInstance( ms_skeySpec.getAlgorithm());
        cipher.init( mode, ms_skeySpec );
        return cipher;
    }

    /**
     * doFinal processes the whole array at once and applies the cipher's default padding, so the
     * output length can differ from the input length.
     */
    public static byte[] encrypt( byte[] data ) throws CryptException {
        try {
            return getCipher( Cipher.ENCRYPT_MODE ).doFinal( data );
        }
        catch ( final Exception e ) {
            throw new CryptException( "ERR.CRYPT_ENCRYPTING_1" );
        }
    }

    public static byte[] decrypt( byte[] data ) throws CryptException {
        try {
            return getCipher( Cipher.DECRYPT_MODE ).doFinal( data );
        }
        catch ( final Exception e ) {
            throw new CryptException( "ERR.CRYPT_DECRYPTING_1" );
        }
    }


    // Derives the key bytes arithmetically from the given seed
    private static byte[] createKeyBytes( int len ) {
        byte aux;
        final byte[] keyBytes = new byte[len % 8];
        keyBytes[0] = (byte)(int)( Math.pow( 2, 7 ) / 2 - 142 );
        keyBytes[1] = (byte)(int)( Math.pow( 2, 6 ) - Math.pow( 2, 2 ));
        aux = (byte)(int)( -Math.sqrt((int) Math.pow( 49, 2 )));
        keyBytes[(int)Math.pow( 2, len / 15 )] = aux;
        keyBytes[3] = 36;
        keyBytes[(int)Math.pow( 2, 2 )] = (byte)( len * 6 + 7 );
        keyBytes[len / 3] = (byte)(int)( Math.sqrt( 4 ) - 10 + keyBytes[3] );
        keyBytes[(int)( Math.pow( 2, 3 ) - Math.sqrt( 4 ))] = (byte)( keyBytes[0] + len - 5 );
        return keyBytes;
    }
}
