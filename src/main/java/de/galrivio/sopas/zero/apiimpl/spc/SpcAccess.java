package de.galrivio.sopas.zero.apiimpl.spc;

import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of {@link ISpcAccess}.
 * <p/>
 */
public class SpcAccess implements ISpcAccess {

  /**
   * File chooser extension of spc files.
   */
  public static final String SPC_FILECHOOSER_EXTENSION = "*.sopas";

  /**
   * {@inheritDoc}
   *
   * @throws SpcException {@inheritDoc}
   */
  @Override
  public ISpcWriter createSpcWriter(File location) throws SpcException {
    return new SpcWriter(location);
  }

  /**
   * {@inheritDoc}
   *
   * @throws SpcException {@inheritDoc}
   */
  @Override
  public ISpcWriter createSpcWriter(OutputStream out) throws SpcException {
    return new SpcWriter(out);
  }

  /**
   * {@inheritDoc}
   *
   * @throws SpcException {@inheritDoc}
   */
  @Override
  public ISpcReader createSpcReader(File in) throws SpcException {
    return new SpcReader(in);
  }

  /**
   * {@inheritDoc}
   *
   * @throws SpcException {@inheritDoc}
   */
  @Override
  public ISpcReader createSpcReader(InputStream in) throws SpcException {
    return new SpcReader(in);
  }

  /**
   * Returns the key that is necessary to read and write spc files.
   *
   * @return The key.
   */
  public static final byte[] readKey() {
    InputStream in = SpcAccess.class.getResourceAsStream("pane.txt");
    try {
      // the key is stored at a fixed offset inside the resource
      in.skip(1153);
      byte[] bb = new byte[16];
      for (int i = 0; i != bb.length; i += in.read(bb, i, bb.length - i))
        ;
      return bb;
    } catch (final IOException e) {
      throw new RuntimeException("Internal spc access failure.");
    } finally {
      Safely.close(in);
    }
  }

}
