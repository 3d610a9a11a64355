/*
 * Uploads a device's description as a JAR by calling the device's GetDescription method once per
 * segment and writing each segment's bytes to the caller's OutputStream. The first reply (eState
 * FirstSegment) reports the number of the last segment. Each later reply must echo the requested
 * segment number, and a LastSegment reply ends the loop. A failing call for a segment is retried
 * until MAX_RETRIES consecutive failures have occurred, progress is reported after each segment,
 * and the stream is flushed however the upload ends.
 */
package de.galrivio.sopas.scl.internal.devicedescription;

import de.galrivio.sopas.device.api.DAArrayHelperFactory;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.CancelCallback;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.ProgressListener;
import de.galrivio.sopas.serializer.nodes.LazyNodeException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * Implementation for device description upload from devices
 * 
 */
public final class SDDUploader implements ISDDReader
{
    /**
     * Extra attempts allowed for one segment after consecutive failures: with 3, a segment is
     * requested at most four times before the error escapes as an IOException.
     */
    private static final int MAX_RETRIES                             = 3;
    
    private static final Logger LOG                                  = Logger.getLogger(SDDUploader.class.getName());

    /**
     * Argument and result children are looked up by these exact names, and the eState labels are
     * compared against them as strings.
     */
    private static final String GET_DESCRIPTION                      = "GetDescription";

    private static final String GET_DESCRIPTION_ETYPE                = "eType";

    private static final String GET_DESCRIPTION_ETYPE_JAR            = "JAR";


    private static final String GET_DESCRIPTION_UI_SEGMENT_NUMBER    = "uiSegmentNumber";

    private static final String GET_DESCRIPTION_ESTATE               = "eState";

    private static final String GET_DESCRIPTION_ESTATE_FIRST_SEGMENT = "FirstSegment";

    private static final String GET_DESCRIPTION_ESTATE_LAST_SEGMENT  = "LastSegment";

    private static final String GET_DESCRIPTION_ESTATE_NORMAL_SEGMENT  = "NormalSegment";

    private static final String GET_DESCRIPTION_ESTATE_SEGMENT_OUT_OF_RANGE  = "SegmentOutOfRange";

    private static final String GET_DESCRIPTION_ESTATE_TYPE_NOT_SUPPORTED  = "TypeNotSupported";

    private static final String GET_DESCRIPTION_A_BYTE_STREAM        = "aByteStream";

    private final IDADevice        m_device;

    /**
     * construct a SDD reader
     * 
     * @param device
     *                the device whose description shall be read
     */
    public SDDUploader(final IDADevice device)
    {
        m_device = device;

    }

    /**
     * read device description
     * 
     * @param outputStream
     *                the output stream to write the description to
     * @throws IOException
     *                 on error
     */
    @Override
    public void readSDD(final OutputStream outputStream) throws IOException
    {
        // Delegates with no progress listener and no cancel callback; the other overload checks
        // both for null before using them.
        readSDD(outputStream, null, null);
    }

    /**
     * read device description
     * 
     * @param outputStream
     *                the output stream to write the description to
     * @throws IOException
     *                 on error
     */
    @Override
    public void readSDD(final OutputStream outputStream, final ProgressListener progressListener,
                        final CancelCallback cancelCallback) throws IOException

    {
        // The array helper and the method are fetched once and reused for every segment request.
        final IDAArrayHelper arrayHelper = DAArrayHelperFactory.getInstance().createArrayHelper(m_device);
        final IDAMethod getDescription = m_device.getMethod(GET_DESCRIPTION);
        // The buffer grows only when a segment is longer than any earlier one; for example,
        // segments of 100, 100 and 40 bytes allocate a single 100-byte buffer.
        byte[] readBuffer = null;
        int segmentNumber = 0;
        // Keeps this value until a FirstSegment reply replaces it with the device's last segment
        // number.
        int lastSegmentNumber = Integer.MAX_VALUE;
        // Starting at 0 means a computed percentage of 0 is never reported.
        int lastProgress = 0;
        int retries = 0;
        try
        {
            // Ends only on a LastSegment reply, on cancellation, or when an exception escapes the
            // handlers below.
            do
            {
                try
                {
                    // Checked before every request, retries included; returning here still runs
                    // the flush in the finally block.
                    if (cancelCallback != null && cancelCallback.isCancelled())
                    {
                        return;
                    }

                    // Fresh arguments are created for each call, asking for type JAR and the
                    // currently wanted segment number.
                    final IDANode args = getDescription.createArgs();
                    final IDANode eTypeNode = args.getChild(GET_DESCRIPTION_ETYPE);
                    eTypeNode.setChoice(eTypeNode.getChoiceAttributes().getEnum()
                                                 .getChoice(GET_DESCRIPTION_ETYPE_JAR));

                    final IDANode segNumberNode = args.getChild(GET_DESCRIPTION_UI_SEGMENT_NUMBER);
                    segNumberNode.setNumber(segmentNumber);
                    final IDANode result = getDescription.invoke(args);

                    final IDANode eStateNode = result.getChild(GET_DESCRIPTION_ESTATE);
                    final String state = eStateNode.getChoice().getLabel();

                    // Stays 0 for a FirstSegment reply, because that reply's uiSegmentNumber
                    // carries the last number rather than the current one.
                    int currentSegmentNumber = 0;
                    if (GET_DESCRIPTION_ESTATE_FIRST_SEGMENT.equals(state))
                    {
                        // the first segment carries the number of the last segment
                        lastSegmentNumber = result.getChild(GET_DESCRIPTION_UI_SEGMENT_NUMBER).getNumber()
                                                  .intValue();
                    }
                    else
                    {
                        currentSegmentNumber = result.getChild(GET_DESCRIPTION_UI_SEGMENT_NUMBER).getNumber()
                                                     .intValue();
                    }

                    // Segment 0 is never checked; from segment 1 on, the echoed number must equal
                    // the requested one, or the IOException below triggers a retry of the same
                    // segment.
                    if (segmentNumber > 0)
                    {
                        if (segmentNumber != currentSegmentNumber)
                        {
                            throw new IOException("Unxpected segment number. Expected " + segmentNumber
                                                  + ", received " + currentSegmentNumber);
                        }
                    }

                    // These IOExceptions are caught by the IOException handler below, so they are
                    // retried like any other I/O failure.
                    if (GET_DESCRIPTION_ESTATE_TYPE_NOT_SUPPORTED.equals(state)
                        || GET_DESCRIPTION_ESTATE_SEGMENT_OUT_OF_RANGE.equals(state))
                    {
                        throw new IOException("Unxpected state: " + state);
                    }

                    final IDANode segmentNode = result.getChild(GET_DESCRIPTION_A_BYTE_STREAM);
                    // Reallocates only when the buffer is missing or too short for this segment.
                    if (readBuffer == null || readBuffer.length < segmentNode.getArrayLength())
                    {
                        readBuffer = new byte[segmentNode.getArrayLength()];
                    }
                    arrayHelper.getArrayValue(result.getChild(GET_DESCRIPTION_A_BYTE_STREAM), readBuffer, 0,
                                              segmentNode.getArrayLength());

                    // Only this segment's length is written, because the buffer may be longer
                    // after an earlier segment.
                    outputStream.write(readBuffer, 0, segmentNode.getArrayLength());

                    // retry only used for consecutive errors
                    retries = 0;

                    if (progressListener != null)
                    {
                        // With lastSegmentNumber 9, segment 4 gives (4 + 1) * 100 / (9 + 1) = 50,
                        // and segment 0 gives 10.
                        final int progress = (currentSegmentNumber + 1) * 100 / (lastSegmentNumber + 1);
                        // Raw segment numbers are reported for every segment, while the percentage
                        // is reported only when it changes.
                        progressListener.progress(currentSegmentNumber, lastSegmentNumber);
                        if (progress != lastProgress)
                        {
                            progressListener.progress(progress);
                            lastProgress = progress;
                        }
                    }

                    // LastSegment stops the loop, and FirstSegment or NormalSegment advances to
                    // the next number; any other label throws an IllegalStateException, which no
                    // handler here catches, so it ends the upload without a retry.
                    if (GET_DESCRIPTION_ESTATE_LAST_SEGMENT.equals(state))
                    {
                        break;
                    }
                    else if (GET_DESCRIPTION_ESTATE_FIRST_SEGMENT.equals(state)
                             || GET_DESCRIPTION_ESTATE_NORMAL_SEGMENT.equals(state))
                    {
                        segmentNumber++;
                    }
                    else
                    {
                        throw new IllegalStateException();
                    }
                }
                catch (final DAException e)
                {
                    // segmentNumber is left unchanged, so the next pass requests the same segment
                    // again.
                    if (retries < MAX_RETRIES)
                    {
                        LOG.severe("DAException while uploading SDD. Will retry " + (MAX_RETRIES - 1 - retries)
                                   + " times. Expection is " + e.getMessage());
                        retries++;
                    }
                    else
                    {
                        // Wrapped so that readSDD only ever lets checked failures out as
                        // IOException.
                        throw new IOException(e);
                    }
                }
                catch (final LazyNodeException e)
                {
                    // Handled like a DAException, sharing the same retries counter.
                    if (retries < MAX_RETRIES)
                    {
                        LOG.severe("LazyNodeException while uploading SDD. Will retry " + (MAX_RETRIES - 1 - retries)
                                   + " times. Expection is " + e.getMessage());
                        retries++;
                    }
                    else
                    {
                        throw new IOException(e);
                    }
                }
                catch (final IOException e)
                {
                    // Also covers the segment-number and state checks above, and write failures on
                    // the output stream.
                    if (retries < MAX_RETRIES)
                    {
                        LOG.severe("IOException while uploading SDD. Will retry " + (MAX_RETRIES - 1 - retries)
                                   + " times. Expection is " + e.getMessage());
                        retries++;
                    }
                    else
                    {
                        // Rethrown unchanged once the retries are used up.
                        throw e;
                    }
                }

            }
            while (true);

        }
        finally
        {
            // Flushes whatever was written, also after a cancellation or an exception.
            outputStream.flush();
        }
    }

}
