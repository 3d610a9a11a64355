package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.driver.IDriver;

/**
 * Factory class for creating the frame handlers
 * 
 */
public class FrameHandlerFactory {

    private static FrameHandlerFactory ms_instance = new FrameHandlerFactory();

    /** Constructor. */
    protected FrameHandlerFactory() {
        super();
    }

    /**
     * Sets the factory implementation
     * 
     * @param instance
     *            the instance
     * @return the previous instance
     */
    protected static FrameHandlerFactory setFactory(FrameHandlerFactory instance) {
        FrameHandlerFactory previous = FrameHandlerFactory.ms_instance;
        FrameHandlerFactory.ms_instance = instance;
        return previous;
    }

    /**
     * Returns the factory implementation
     * @return the framehandler factory
     */
    public static FrameHandlerFactory getInstance() {
        return FrameHandlerFactory.ms_instance;
    }

    private int getProcessByteLength(int flag) {
        if ((flag & 0x80) == 0)
            return (int) Math.ceil(((double) (flag & 0x1F) / 8));
        else
            return (flag & 0x1F) + 1;
    }

    /**
     * Returns the frame handler that corresponds to the driver and the port configuration
     * 
     * @param driver
     *            the driver
     * @param processInFlag
     *            the flag for process in
     * @param processOutFlag
     *            flag for process out
     * @return the frame handler
     */
    public IFrameHandler getFrameHandler(IDriver driver, int processInFlag, int processOutFlag) {
        int inp_len = getProcessByteLength(processInFlag);
        int outp_len = getProcessByteLength(processOutFlag);

        if (driver != null) {
            // unmatched combinations fall through to the generic frame 1 handler
            switch (inp_len) {
            case 0:
                switch (outp_len) {
                case 0:
                    return new Frame0Handler(driver);
                case 1:
                    return new Frame23Handler(driver);
                case 2:
                    return new Frame24Handler(driver);
                }
            case 1:
                switch (outp_len) {
                case 0:
                    return new Frame21Handler(driver);
                case 1:
                    return new Frame25Handler(driver);
                }
            case 2:
                switch (outp_len) {
                case 0:
                    return new Frame22Handler(driver);
                }
            default:
                return new Frame1Handler(driver, inp_len, outp_len);
            }
        } else {
            return new FrameHandlerDummy();
        }

    }

}
