package de.galrivio.sopas.scl.iolink;

/**
 * Contained set of parameters used for transparent mode registration particularly
 * into IO-Link boxes.<br>
 * <br>
 * <br>
 */
public class TransparentModeParameters {

    /**
     * Maximum time for power cycle requests in milliseconds.
     */
    private static final int DEFAULT_POWER_DOWN_TIME = 5000;
    
    /**
     * Maximum time for power up recovery after power has been explicitly setted on the port.
     */
    private static final int DEFAULT_POWER_UP_RECOVERY_TIME = 2000;
    
    /**
     * Additional wake up is initiated by the master, if false, the master just listens to a
     * wake up initiated externally.
     */
    private static final boolean DEFAULT_INITIATE_WAKEUP = true;
    
    /**
     * Maximum time for receiving a corresponding answer, after transparent mode has been
     * communicated to device.
     */
    private static final int DEFAULT_WAKEUP_REACTION_TIME = 4000;
    
    /**
     * Some additional encoding of transparent mode messages. Bit0 gives the number of Bits
     * {7 or 8}, Bit 1 gives if there is an odd parity, Bit 2 gives if there is an even parity.
     * In case of no parity at all, Bit 2 and Bit 1 will be 0. Bit Bit3 gives the bit order,
     * in case of MSB First it has value 0, and LSB First when 1
     */
    private static final int DEFAULT_TRANSMISSION_FLAGS = 9;

    /*
     * Values which can be combined into the transmission flags.
     */
    public static final int TRANSFLAGS_7BIT = 0;
    /**
     * The flag constants occupy separate bits and are combined with |. The zero-valued ones only
     * name a cleared state and add nothing. Example: 8 data bits, even parity and LSB first give 1
     * | 6 | 8 = 15.
     */
    public static final int TRANSFLAGS_8BIT = 1;
    /**
     * Bit 4, value 16. TRANSFLAGS_SENDRETURN is the same bit cleared.
     */
    public static final int TRANSFLAGS_DONTSENDRETURN = 16;
    /**
     * Bit 5, value 32. Leaving it out means no echo.
     */
    public static final int TRANSFLAGS_ECHO = 32;
    /**
     * Even parity sets bits 1 and 2 (binary 110), while odd sets only bit 1 (binary 010). To
     * change parity, clear both bits with & ~6 first, because ORing odd onto even leaves even set.
     */
    public static final int TRANSFLAGS_EVENPARITY = 6;
    /**
     * Bit 3, value 8. TRANSFLAGS_MSBFIRST is this bit cleared.
     */
    public static final int TRANSFLAGS_LSBFIRST = 8;
    public static final int TRANSFLAGS_MSBFIRST = 0;
    public static final int TRANSFLAGS_NOPARITY = 0;
    public static final int TRANSFLAGS_ODDPARITY = 2;
    public static final int TRANSFLAGS_SENDRETURN = 0;
    
    /**
     * Default baudrate used for transmissing.
     */
    private static final TransparentModeBaudrates DEFAULT_BAUDRATE = TransparentModeBaudrates._38400BAUD;
    
    /**
     * Length of the start pattern
     */
    private static final int DEFAULT_START_PATTERN_LENGTH = 0;
    
    /**
     * Timeout in milliseconds for sending the start sequence.
     */
    private static final int DEFAULT_START_PATTERN_WAIT_TIME = 0;
    
    /**
     * Time for receiving the first byte of incoming pattern in milliseconds. If anything happens in that time,
     * the next steps have to be done. If nothing happens, then return to master mode. 
     */
    private static final int DEFAULT_RETURN_PATTERN_RECOGNITION_ACTIVATION_TIME = 100;
    
    /**
     * Text used as default return pattern, and the returnPattern length derived from it
     */
    private static final String MAGIC_SENTENCE = "CanWeSpeakIOLinkAgain?";
    /**
     * getBytes uses the platform default charset. The sentence is plain ASCII, so this is 22 in
     * any ASCII-compatible charset. The length is fixed here and is not recomputed when another
     * return pattern is set.
     */
    private static final int DEFAULT_RETURN_PATTERN_LENGTH = MAGIC_SENTENCE.getBytes().length;
    
    /**
     * Time for incomming data to arrive after receiving the last byte. If nothing comes in this
     * time, then the returnPattern has not been received, and the port continues listening.
     * Otherwise, if anything arives, master will continue working.
     */
    private static final int DEFAULT_POWER_DOWN_AFTER_RETURN_TIME = 1000;
    
    /**
     * array holding the start pattern
     */
    private static final byte[] DEFAULT_STARTING_PATTERN = new byte[] {};
    
    /**
     * array holding default return pattern
     */
    private static final byte[] DEFAULT_RETURN_PATTERN = MAGIC_SENTENCE.getBytes();
    
    /**
     * In comparison to the user manual, the power down time in milliseconds.
     */
    private int m_powerDownTime = DEFAULT_POWER_DOWN_TIME;
    
    /**
     * In comparison to the user manual, the power up recovery time in milliseconds.
     */
    private int m_powerUpRecoveryTime = DEFAULT_POWER_UP_RECOVERY_TIME;
    
    /**
     * In comparison to the user manual, a wakeupAdditionalWakeupSequenceFlag reference.
     */
    private boolean m_initiateWakeup = DEFAULT_INITIATE_WAKEUP;
    
    /**
     * In comparison to the user manual, a wakeupReactionTime value in milliseconds.
     */
    private int m_wakeupReactionTime = DEFAULT_WAKEUP_REACTION_TIME;
    
    /**
     * In comparison to the user manual, a transmission flags array reference.
     * 
     * transmissionFlags[0]: This gives the number of Bits {7 or 8}<br/>
     * transmissionFlags[1]: This gives if there is an odd parity<br/>
     * transmissionFlags[2]: This gives if there is an even parity<br/>
     * In case of no parity at all, transmissionFlags[2] and transmissionFlags[1] will be 0.<br/>
     * transmissionFlags[3]: This gives the bit order, in case of MSB First it has value 0, and LSB First when 1<br/>
     * 
     */
    private int m_transmissionFlags = DEFAULT_TRANSMISSION_FLAGS;
    
    /**
     * In comparison to the user manual, a baudrate value in bits for unit seconds.
     */
    private TransparentModeBaudrates m_baudrate = DEFAULT_BAUDRATE;
    
    /**
     * In comparison to the user manual, the length of the startingPattern in bytes.
     */
    private int m_startPatternLenth = DEFAULT_START_PATTERN_LENGTH;
    
    /**
     * In comparison to the user manual, the waitTime of the start pattern in milliseconds.
     */
    private int m_startPatternWaitTime = DEFAULT_START_PATTERN_WAIT_TIME;
    
    /**
     * In comparison to the user manual, the transmitting activation time in milliseconds.
     */
    private int m_returnPatternRecognitionActivationTime = DEFAULT_RETURN_PATTERN_RECOGNITION_ACTIVATION_TIME;
    
    /**
     * In comparison to the user manual, the length of the incoming answer pattern in bytes.
     */
    private int m_returnPatternLength = DEFAULT_RETURN_PATTERN_LENGTH;
    
    /**
     * In comparison to the user manual, the power down after return time in milliseconds.
     */
    private int m_powerDownAfterReturnTime = DEFAULT_POWER_DOWN_AFTER_RETURN_TIME;
    
    /**
     * In comparison to the user manual, the byte array holding all start pattern entries.
     */
    private byte[] m_startingPattern = DEFAULT_STARTING_PATTERN;
    
    /**
     * In comparison to the user manual, the byte array holding all return pattern entries.
     */
    private byte[] m_returnPattern = DEFAULT_RETURN_PATTERN;
    
    /**
     * empty constructor
     */
    public TransparentModeParameters(){
    }

    /**
     * Get the power down time from the provided list of transparent parameters. It will leave the box,
     * if the power-down-request has been set successfully. Otherwise, the box will be still in operation.<br><br>
     * 
     * In comparison to the user manual, the power down time in milliseconds.
     * 
     * @return the currently stored power down time in milliseconds.
     */
    public int getPowerDownTime(){
        return m_powerDownTime;
    }
    
    /**
     * Set the power down time, which before it expires, all power down request have to be send
     * properly to the box.<br>
     * <br><br>
     * 
     * In comparison to the user manual, the power down time in milliseconds.
     * 
     * @param p_powerDownTime the power down time for transparent yet in milliseconds.
     */
    public void setPowerDownTime(int p_powerDownTime){
        // Stored without a range check and passed unchanged to the native call in milliseconds.
        m_powerDownTime = p_powerDownTime;
    }

    /**
     * Get the power up recovery time. The power up recovery time will describe the time,
     * which is needed by recently reactivated devices, the master expects them to be ready
     * to communicate at all.<br>
     * <br><br>
     * In comparison to the user manual, the power up recovery time in milliseconds.
     * 
     * @return the power up recovery time in milliseconds
     */
    public int getPowerUpRecoveryTime(){
        return m_powerUpRecoveryTime;
    }

    /**
     * Set the power up recovery time. The power up recovery time will describe the time,
     * which is needed by recently reactivated devices, the master expects them to be ready
     * to communicate at all.<br>
     * <br><br>
     * In comparison to the user manual, the power up recovery time in milliseconds.
     * 
     * @param p_powerUpRecoveryTime the power up recovery time in milliseconds
     */
    public void setPowerUpRecoveryTime(int p_powerUpRecoveryTime){
        // Stored without a range check and passed unchanged in milliseconds.
        m_powerUpRecoveryTime = p_powerUpRecoveryTime;
    }

    /**
     * Get the flag, if the master has to start a corresponding startup sequence. Those is true,
     * the master has to send an additional wake up sequence byte array and has to look for a 
     * response, which is considered by the return pattern byte array. In case of true, the 
     * master will enable his port for a certain time, it waits for the installed wake up reaction time.<br>
     * <br><br>
     * In comparison to the user manual, a wakeup reference in Bytes.
     * 
     * @return returns true, if the masters has to initiate a wake up
     */
    public boolean isInitiateWakeup() {
        return m_initiateWakeup;
    }

    /**
     * Set the flag, if the master has to start a corresponding startup sequence. Those is true,
     * the master has to send an additional wake up sequence byte array and has to look for a 
     * response, which is considered by the return pattern byte array. In case of true, the 
     * master will enable his port for a certain time, it waits for the installed wake up reaction time.<br>
     * <br><br>
     * In comparison to the user manual, a wakeup reference in Bytes.
     * 
     * @param p_initiateWakeup true, if the masters has to initiate a wake up
     */
    public void setInitiateWakeup(boolean p_initiateWakeup) {
        this.m_initiateWakeup = p_initiateWakeup;
    }
    
    /**
     * Get the wake up reaction time in milliseconds. After the sending of wake up, this is the 
     * time, which the master waits maximum for a corresponding return pattern signal. If
     * had sent the wake up signal but nothing happens after receiving the return pattern
     * signal, the opration will be terminated after this time.<br/>
     * <br/>
     * In comparison to the user manual, a wakeupReactionTime value in milliseconds.
     * 
     * @return wake up reaction time in milliseconds
     */
    public int getWakeupReactionTime() {
        return m_wakeupReactionTime;
    }

    /**
     * Set the wake up reaction time in milliseconds. After the sending of wake up, this is the 
     * time, which the master waits maximum for a corresponding return pattern signal. If
     * had sent the wake up signal but nothing happens after receiving the return pattern
     * signal, the opration will be terminated after this time.<br/>
     * <br/>
     * <br/>
     * In comparison to the user manual, a wakeupReactionTime value in milliseconds.
     * 
     * @param p_wakeupReactionTime wake up reaction time in milliseconds
     */
    public void setWakeupReactionTime(int p_wakeupReactionTime) {
        // Stored without a range check. The value reaches the native call unchanged, in
        // milliseconds.
        this.m_wakeupReactionTime = p_wakeupReactionTime;
    }

    /**
     * Get the transmission flags. Transmissions flags are still in contrast to user manual
     * a bunch of boolean flags, which have to be encoded bitfield wise AFTER the boolean
     * in this function has been created.<br>
     * <br><br>
     * Bit0<br/>
     * It gives the number of Bits {7 or 8}<br/>
     * 0 = 7 Databits<br/>
     * 1 = 8 Databits<br/>
     * <br>
     * Bit1 - Bit2<br/>
     * It gives the given parity.<br/>
     * 00 = no parity<br/>
     * 01 = Mark<br/>
     * 10 = Odd parity<br/>
     * 11 = Even parity<br/>
     * <br/>
     * Bit3<br/>
     * 0 = MSB first<br>
     * 1 = LSB first<br>
     * <br/>
     * Bit4<br/>
     * 0 = Send a corresponding response<br>
     * 1 = Do not send and response<br>
     * <br/>
     * Bit5<br/>
     * 0 = No echo<br>
     * 1 = echo<br>
     * <br/>
     * In comparison to the user manual, a transmission flags array reference.
     * 
     * transmissionFlags[0]: This gives the number of Bits {7 or 8}<br/>
     * transmissionFlags[1]: This gives if there is an odd parity<br/>
     * transmissionFlags[2]: This gives if there is an even parity<br/>
     * In case of no parity at all, transmissionFlags[2] and transmissionFlags[1] will be 0.<br/>
     * transmissionFlags[3]: This gives the bit order, in case of MSB First it has value 0, and LSB First when 1<br/>
     * 
     * @return value encoded, transmission flags.
     */
    public int getTransmissionFlags() {
        return m_transmissionFlags;
    }

    /**
     * Set the transmission flags. Transmissions flags are still in contrast to user manual
     * a bunch of boolean flags, which have to be encoded bitfield wise AFTER the boolean
     * in this function has been created.<br>
     * <br><br>
     * Bit0<br/>
     * It gives the number of Bits {7 or 8}<br/>
     * 0 = 7 Databits<br/>
     * 1 = 8 Databits<br/>
     * <br>
     * Bit1 - Bit2<br/>
     * It gives the given parity.<br/>
     * 00 = no parity<br/>
     * 01 = Mark<br/>
     * 10 = Odd parity<br/>
     * 11 = Even parity<br/>
     * <br/>
     * Bit3<br/>
     * 0 = MSB first<br>
     * 1 = LSB first<br>
     * <br/>
     * Bit4<br/>
     * 0 = Send a corresponding response<br>
     * 1 = Do not send and response<br>
     * <br/>
     * Bit5<br/>
     * 0 = No echo<br>
     * 1 = echo<br>
     * <br/>
     * In comparison to the user manual, a transmission flags array reference.
     * 
     * transmissionFlags[0]: This gives the number of Bits {7 or 8}<br/>
     * transmissionFlags[1]: This gives if there is an odd parity<br/>
     * transmissionFlags[2]: This gives if there is an even parity<br/>
     * In case of no parity at all, transmissionFlags[2] and transmissionFlags[1] will be 0.<br/>
     * transmissionFlags[3]: This gives the bit order, in case of MSB First it has value 0, and LSB First when 1<br/>
     * 
     * @param p_transmissionFlags value encoded, transmission flags.
     */
    public void setTransmissionFlags(int p_transmissionFlags) {
        // Stored as given. Nothing checks that only bits 0 to 5 are set or that the parity bits
        // form a listed combination. Build the value from the TRANSFLAGS constants, e.g. 8 data
        // bits, odd parity and MSB first give 1 | 2 | 0 = 3.
        this.m_transmissionFlags = p_transmissionFlags;
    }

    /**
     * Get the baudrates
     * 
     * @return Baudrates, which is already converted in bits per seconds
     */
    public TransparentModeBaudrates getBaudrate() {
        return m_baudrate;
    }

    /**
     * Set the baudrates.
     * In comparison to the user manual, a baudrate value in bits per seconds.
     * 
     * @param p_baudrate value of baudrates in baud * s[^-1]
     */
    public void setBaudrate(TransparentModeBaudrates p_baudrate) {
        // A null is accepted here. Both enableTransparentMode and disableTransparentMode call
        // getBaudrate().getBaudrate(), so they then fail with NullPointerException.
        this.m_baudrate = p_baudrate;
    }
    
    /**
     * Get the length of the start pattern array. This has to be smaller than the start pattern byte array size.
     * <br>
     * In comparison to the user manual, a startingPatternLenth reference in Bytes.
     * 
     * @return the length of the start pattern byte array in bytes
     */
    public int getStartPatternLenth() {
        // Returns the stored field, not the length of getStartingPattern(). Both are 0 by default.
        return m_startPatternLenth;
    }
    /**
     * Set the length of the start pattern array. This has to be smaller than the start pattern byte array size.
     * <br>
     * In comparison to the user manual, a startingPatternLenth reference in Bytes.
     * 
     * @param p_startPatternLenth of the start pattern byte array in bytes
     */
    public void setStartPatternLenth(int p_startPatternLenth) {
        // Not linked to the starting pattern array. Both go separately to the native call, so keep
        // this length at or below the array size by hand.
        this.m_startPatternLenth = p_startPatternLenth;
    }
    
    /**
     * Get the wait time after activation of transparent mode on a port. It is the time for waiting for a receiving
     * a start up sequence, which will cause the return pattern recognition to start. Otherwise, the port stays
     * in hibernate.<br>
     * <br>
     * This has no relation to start patter waitTime, which is the time of sending the start pattern.
     * <br>
     * In comparison to the user manual, a waitTime reference in milliseconds.
     * 
     * @return the wait time in milliseconds
     */
    public int getStartPatternWaitTime() {
        return m_startPatternWaitTime;
    }

    /**
     * Set the wait time after activation of transparent mode on a port. It is the time for waiting for a receiving
     * a start up sequence, which will cause the return pattern recognition to start. Otherwise, the port stays
     * in hibernate.<br>
     * <br>
     * In comparison to the user manual, a waitTime reference in milliseconds.
     * 
     * @param p_startPatternWaitTime the wait time in milliseconds
     */
    public void setStartPatternWaitTime(int p_startPatternWaitTime) {
        // Stored without a check. The default of 0 goes with the empty default start pattern.
        this.m_startPatternWaitTime = p_startPatternWaitTime;
    }

    /**
     * Get the return pattern recognition activation time. During the parameter set activates the communication port
     * after an incoming start up pattern has been received, this is the time in milliseconds for deactivate the port
     * until the next incoming return pattern byte array entry will be recognized. If nothing comes during this time,
     * the communication returns to the master and waits a corresponding extra time for receiving any new start up command
     * 
     * @return the return pattern recognition activation time in milliseconds
     */
    public int getReturnPatternRecognitionActivationTime() {
        return m_returnPatternRecognitionActivationTime;
    }

    /**
     * Set the return pattern recognition activation time. During the parameter set activates the communication port
     * after an incoming start up pattern has been received, this is the time in milliseconds for deactivate the port
     * until the next incoming return pattern byte array entry will be recognized. If nothing comes during this time,
     * the communication returns to the master and waits a corresponding extra time for receiving any new start up command
     * 
     * @param p_returnPatternRecognitionActivationTime the return pattern recognition activation time in milliseconds
     */
    public void setReturnPatternRecognitionActivationTime(int p_returnPatternRecognitionActivationTime) {
        // Stored without a check. The default is 100 ms.
        this.m_returnPatternRecognitionActivationTime = p_returnPatternRecognitionActivationTime;
    }

    /**
     * Get the length of the incoming return pattern length in bytes.<br>
     * <br>
     * Set the return pattern length in bytes. This has in relation to the user manual not the same habits
     * we well known from JAVA or C/C++. He takes not the size of array in depth, but the actual size of
     * array width in bytes and those less than 256. Please keep this in mind.
     * <br>
     * 
     * @return The length of the return pattern array in bytes
     */
    public int getReturnPatternLength() {
        // Returns the stored field, not getReturnPattern().length, and the two can disagree.
        return m_returnPatternLength;
    }

    /**
     * Set the length of the incoming return pattern length in bytes.<br>
     * <br>
     * Set the return pattern length in bytes. This has in relation to the user manual not the same habits
     * we well known from JAVA or C/C++. He takes not the size of array in depth, but the actual size of
     * array width in bytes and those less than 256. Please keep this in mind.
     * <br>
     * 
     * @param p_returnPatternLength the length of the return pattern array in bytes
     */
    public void setReturnPatternLength(int p_returnPatternLength) {
        // Not updated by setReturnPattern, so set it again after setting a new pattern. The
        // default of 22 matches the default pattern.
        this.m_returnPatternLength = p_returnPatternLength;
    }

    /**
     * Get the time for power down after receiving the whole return pattern. If this time expires and
     * no corresponding byte array comes in, the return pattern has been seen falsely by the communication
     * port. After that, the port goes into hibernate.<br>
     * <br>
     * If the master returns into master mode, it waits for a corresponding time before it sends a new wake up
     * pattern, otherwise no response can be received at, cause the attached device will not be saved. This
     * wake up reaction time is also defined within the user manual.<br>
     * <br>
     * In comparison to the user manual, the power down after return time in milliseconds.
     * 
     * @return The power down after return time in milliseconds
     */
    public int getPowerDownAfterReturnTime() {
        return m_powerDownAfterReturnTime;
    }

    /**
     * Set the time for power down after receiving the whole return pattern. If this time expires and
     * no corresponding byte array comes in, the return pattern has been seen falsely by the communication
     * port. After that, the port goes into hibernate.<br>
     * <br>
     * If the master returns into master mode, it waits for a corresponding time before it sends a new wake up
     * pattern, otherwise no response can be received at, cause the attached device will not be saved. This
     * wake up reaction time is also defined within the user manual.<br>
     * <br>
     * In comparison to the user manual, the power down after return time in milliseconds.
     * 
     * @param p_powerDownAfterReturnTime the power down after return time in milliseconds
     */
    public void setPowerDownAfterReturnTime(int p_powerDownAfterReturnTime) {
        // Besides going to the native call, this value scales the wait in disableTransparentMode,
        // which sleeps three times it, e.g. 3000 ms for 1000.
        this.m_powerDownAfterReturnTime = p_powerDownAfterReturnTime;
    }

    /**
     * Get the starting pattern byte array. The valid length of the array will be shorter (!) or at least equal to the
     * startingPatternLength. It will be activated by the wake up sequence, we base on the IO-Link standard in general.
     * Normally FF FF FF 00 is a used start patter, but to allow more specifications to this mode, it is possible to do
     * L2 frame sequence independent byte bursts.<br>
     * <br>
     * In comparison to the user manual, the byte array holding all start pattern entries.
     *
     * @return The starting pattern byte array
     */
    public byte[] getStartingPattern() {
        // Returns the stored array itself, not a copy, so writes into it change these parameters.
        return m_startingPattern;
    }

    /**
     * Set the starting pattern byte array. The valid length of the array will be shorter (!) or at least equal to the
     * startingPatternLength. It will be activated by the wake up sequence, we base on the IO-Link standard in general.
     * Normally FF FF FF 00 is a used start patter, but to allow more specifications to this mode, it is possible to do
     * L2 frame sequence independent byte bursts.<br>
     * <br>
     * In comparison to the user manual, the byte array holding all start pattern entries.
     * 
     * @param p_startingPattern the starting pattern byte array
     */
    public void setStartingPattern(byte[] p_startingPattern) {
        // Kept by reference, so later changes the caller makes to the array are seen here. A null
        // is stored as is.
        this.m_startingPattern = p_startingPattern;
    }

    /**
     * Get the return pattern byte array. The valid length of the array will be shorter (!) or at least equal to the
     * returnPatternLength. It will be used to start return pattern recognition timer, which will activate the communication
     * port for a maximum waiting time. After the last byte of return pattern has been received correctly, a timer 
     * expires, defined by powerdown after return time, also defined in this parameter set. If this powerdownaftrtReturn
     * time expires and no event occurs in between, the port goes down and returns into hibernate.<br>
     *
     * @return the return pattern byte array
     */
    public byte[] getReturnPattern() {
        // Returns the stored array itself. While the default is in use, that is the shared static
        // DEFAULT_RETURN_PATTERN, so writing into it changes the default for every instance.
        return m_returnPattern;
    }

    /**
     * Set the return pattern byte array. The valid length of the array will be shorter (!) or at least equal to the
     * returnPatternLength. It will be used to start return pattern recognition timer, which will activate the communication
     * port for a maximum waiting time. After the last byte of return pattern has been received correctly, a timer 
     * expires, defined by powerdown after return time, also defined in this parameter set. If this powerdownaftrtReturn
     * time expires and no event occurs in between, the port goes down and returns into hibernate.<br>
     * 
     * @param p_returnPattern the return pattern byte array
     */
    public void setReturnPattern(byte[] p_returnPattern) {
        // These bytes are also what disableTransparentMode writes to the serial port. The array is
        // kept by reference, and the length field is left unchanged.
        this.m_returnPattern = p_returnPattern;
    }

    /**
     * As default preloaded baudrate, the transparent mode starts at is 38400 baud.
     * 
     * @return the preloaded default baudrate
     */
    public static TransparentModeBaudrates getDefaultBaudrate() {
        return DEFAULT_BAUDRATE;
    }

    /**
     * The default return pattern length is the length of the MAGIC_SENTENCE string mapped into an array of bytes.
     * 
     * @return return pattern array length
     */
    public static int getDefaultReturnPatternLength() {
        // 22 bytes for the built-in sentence under an ASCII-compatible default charset.
        return DEFAULT_RETURN_PATTERN_LENGTH;
    }

    /**
     * The default start pattern is an array of no bytes.
     * 
     * @return starting pattern for tranparent mode is an empty array of bytes
     */
    public static byte[] getDefaultStartingPattern() {
        // Returns the shared empty array. With zero length there is nothing in it to modify.
        return DEFAULT_STARTING_PATTERN;
    }

    /**
     * The default return pattern is the content of MAGIC_SENTENCE mapped on a byte array.
     * 
     * @return return pattern mapped into an array of bytes
     */
    public static byte[] getDefaultReturnPattern() {
        // Returns the shared static array, not a copy. Writing into it changes the default pattern
        // of every instance still using it.
        return DEFAULT_RETURN_PATTERN;
    }

    /**
     * The default power down after return time is 1000ms. This means as soon as the transparent
     * mode enters the last part of the return sequence, this value will be used for waiting for any new event.
     * 
     * @return default power down after return time
     */
    public static int getDefaultPowerDownAfterReturnTime() {
        return DEFAULT_POWER_DOWN_AFTER_RETURN_TIME;
    }

    /**
     * The default power down time is 5000ms. This is the maximum power down time
     * of the port.
     * 
     * @return default power down time, which is at 5000 milli seconds in any case
     */
    public static int getDefaultPowerDownTime() {
        return DEFAULT_POWER_DOWN_TIME;
    }

    /**
     * The default power up recovery time is 2000ms. This is the time
     * of the port which the port wakes up to be ready to start communications.
     * 
     * @return default power up recovery time, which is at 2000 milli seconds in any case
     */
    public static int getDefaultPowerUpRecoveryTime() {
        return DEFAULT_POWER_UP_RECOVERY_TIME;
    }

    /**
     * The default time for receiving the first pattern byte after return pattern timer has been submitted
     * is 100ms.
     * 
     * @return The default activation time for return pattern recognition
     */
    public static int getDefaultReturnPatternRecognitionActivationTime() {
        return DEFAULT_RETURN_PATTERN_RECOGNITION_ACTIVATION_TIME;
    }

    /**
     * The default length of the start pattern, which is 0 bytes.
     * 
     * @return The default start pattern length
     */
    public static int getDefaultStartPatternLength() {
        return DEFAULT_START_PATTERN_LENGTH;
    }

    /**
     * The default wait time for the start pattern, which is 0ms.
     * 
     * @return The default start pattern wait time
     */
    public static int getDefaultStartPatternWaitTime() {
        return DEFAULT_START_PATTERN_WAIT_TIME;
    }

    /**
     * The default mapped used transmission flags is a decimal value of 9, it corresponds to
     * binary value of 1001
     * 
     * Bit0<br/>
     * It gives the number of Bits {7 or 8}<br/>
     * 0 = 7 Databits<br/>
     * 1 = 8 Databits<br/>
     * <br>
     * Bit1 - Bit2<br/>
     * It gives the given parity.<br/>
     * 00 = no parity<br/>
     * 01 = Mark<br/>
     * 10 = Odd parity<br/>
     * 11 = Even parity<br/>
     * <br/>
     * Bit3<br/>
     * 0 = MSB first<br>
     * 1 = LSB first<br>
     *
     * @return The default transmission flags of the api, 9
     */
    public static int getDefaultTransmissionFlags() {
        // 9 is 1 (8 data bits) plus 8 (LSB first). Bits 1 and 2 are 0, so there is no parity. Bits
        // 4 and 5 are 0, matching TRANSFLAGS_SENDRETURN and no TRANSFLAGS_ECHO.
        return DEFAULT_TRANSMISSION_FLAGS;
    }

    /**
     * The default wake up reaction time is 4000ms.
     * 
     * @return The maximum reaction time for the attached device, if the port has been woke up
     */
    public static int getDefaultWakeupReactionTime() {
        return DEFAULT_WAKEUP_REACTION_TIME;
    }

    /**
     * By default, the wake up sequence has the flag additionalwakeupsequence initiated as true.
     * 
     * @return The default value for wakeup sequence activation which is true.
     */
    public static boolean isDefaultInitiateWakeup() {
        return DEFAULT_INITIATE_WAKEUP;
    }
}
