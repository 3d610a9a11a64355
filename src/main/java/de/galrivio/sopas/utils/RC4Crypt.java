package de.galrivio.sopas.utils;

/**
 * RC4Crypt Class
 * 
 * Encrypts/Decrypts byte arrays using RC4 algorithm
 */
public final class RC4Crypt {

  /**
   * Decrypts; RC4 is symmetric, so this is the same as encrypting.
   */
  public static void decrypt(String key, byte[] sour, int soff, byte[] dest, int doff, int len) {
    RC4Crypt.encrypt(key, sour, soff, dest, doff, len);
  }

  /**
   * Encrypts <code>len</code> bytes of <code>sour</code> starting at
   * <code>soff</code> into <code>dest</code> starting at <code>doff</code>.
   */
  public static void encrypt(String key, byte[] sour, int soff, byte[] dest, int doff, int len) {
    new RC4Crypt(key).encrypt(sour, soff, dest, doff, len);
  }

  int m_x;

  int m_y;

  byte[] m_state;

  private RC4Crypt(String key) {
    m_state = new byte[256];
    this.setKey(key.getBytes());
  }

  /**
   * @return The next byte of the key stream
   */
  private int arcfourByte() {
    int x, y;

    x = (m_x + 1) & 0xff;
    y = (m_state[x] + m_y) & 0xff;

    byte sx = m_state[x];
    byte sy = m_state[y];

    y = (sx + m_y) & 0xff;
    m_x = x;
    m_y = y;
    m_state[x] = (byte) (sy & 0xff);
    m_state[y] = (byte) (sx & 0xff);

    return m_state[(m_state[x] + m_state[y]) & 0xff];
  }

  private void encrypt(byte[] sour, int soff, byte[] dest, int doff, int len) {
    for (int i = soff, o = doff, n = soff + len; i < n; ++i, ++o) {
      dest[o] = (byte) ((sour[i] ^ arcfourByte()) & 0xff);
    }
  }

  /**
   * Initializes the state table from the key.
   */
  private void setKey(byte[] key) {
    int i, j, k;
    byte t;

    for (i = 0; i < 256; ++i) {
      m_state[i] = (byte) i;
    }

    j = 0;
    k = 0;

    for (i = 0; i < 256; ++i) {
      t = m_state[i];
      j = (j + key[k] + t) & 0xff;
      byte sj = m_state[j];
      m_state[j] = (byte) (t & 0xff);
      m_state[i] = (byte) (sj & 0xff);
      k++;

      if (k >= key.length) {
        k = 0;
      }
    }
  }
}
