package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.scl.CommunicationLoadClassification;
import de.galrivio.sopas.scl.internal.communication.NumberCache;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class for handling transfer rates.
 *
 */
final class TransferRate {

	/**
	 * Convenience access to the logger of the class.
	 */
	protected static final Logger LOG = Logger.getLogger(TransferRate.class.getName());

	/** Type indicating a normal data rate. */
	static final int NORMAL = 1000;

	/** Type indicating a very fast data rate. */
	static final int VERY_FAST = 20000;

	/** Type indicating a very slow data rate. */
	static final int VERY_SLOW = 200;

	/** First item read for measuring the transfer rate. */
	static final ItemIdentifier SOPASINDEX_A = ItemIdentifier.createInstance(0, "DeviceIdent");

	/** Second item read for measuring the transfer rate. */
	static final ItemIdentifier SOPASINDEX_B = ItemIdentifier.createInstance(1, "SOPASVersion");



	// Special numbers ---------------------------------

	/** Special value for encoding an uninitialized transfer rate value. */
	private static final int NOT_INIZIALIZED = -1;
	// -------------------------------------------------



	// Load classification -----------------------------
	/** Expected amount of user data for a load classification of "simple". */
	private static final int LOAD_CLASSIFICATION_SIMPLE = 100;

	/** Expected amount of user data for a load classification of "complex". */
	private static final int LOAD_CLASSIFICATION_COMPLEX = 8000;
	// -------------------------------------------------




	// Variables ---------------------------------------
	/** Stores the measured transfer rate. The higher the value the faster the transfer.
	 * This value is intentionally not a float value, even if this seems to be the real nature of a transfer rate.
	 * */
	private int m_value;

	/** Measured entries: data length (Integer), duration (Long) and loop count (Integer) per measured item.
	 */
	private final Number[][] m_data;

	/** Helper interface for measuring the transfer rate. */
	private final IMeasureProcedure m_measureProcedure;

	/**
	 * Constructor with a given measure procedure.
	 * @param measureProcedure Helper interface for measuring the transfer rate.
	 */
	TransferRate(IMeasureProcedure measureProcedure) {
		// Two entries (A and B) of three numbers each. NUMBER_OF_ENTRIES and ENTRY_LENGTH are
		// static constants declared further down.
		m_data = new Number[NUMBER_OF_ENTRIES][ENTRY_LENGTH];
		// Starts uninitialized, so isInitialized() is false and getExpectedTransferDuration()
		// returns 0 until a measurement completes.
		m_value = NOT_INIZIALIZED;
		m_measureProcedure = measureProcedure;
	}



	/**
	 * Default constructor.
	 */
	TransferRate() {
		this(new MeasureProcedureImpl());
	}


	/**
	 * Check if the transfer rate has been initialized.
	 * @return <code>true</code> if the transfer rate has been previously initialized, otherwise <code>false</code>.
	 */
	public boolean isInitialized() {
		return m_value != NOT_INIZIALIZED;
	}

	/** @return The current transfer rate value. */
	public int getValue() {
		return m_value;
	}

	/**
	 * Measure the transfer rate.
	 * @param pool The transaction pool for measuring transfer rate.
	 * @throws MeasurementFailedException If the measurement via the given pool fails.
	 */
	void measureTransferRate(ITransactionPool pool) throws MeasurementFailedException {
		int value = NORMAL;
		// NORMAL is stored before measuring, so during a measurement, or after an unchecked
		// exception, readers see NORMAL rather than the uninitialized marker.
		m_value = value;

		try {
			// read first variable
			m_data[IDX_ENTRY_A] = m_measureProcedure.measure0(SOPASINDEX_A, pool);

			// get important data entries from m_data
			final float durationA = ((Long) m_data[IDX_ENTRY_A][IDX_DURATION]).floatValue();
			final int lengthA = ((Integer) m_data[IDX_ENTRY_A][IDX_DATALENGTH]).intValue();

			LOG.log(Level.FINE, "duration A = " + durationA + " ; datalength A = " + lengthA);

			// try to get a rough estimation
			value = (int) (lengthA * 1000f / durationA);
			// Results at or above VERY_FAST, or at or below VERY_SLOW, are clamped and item B is
			// never read. Only the range in between is refined.
			if (value >= VERY_FAST) { // data arrived "immediately"
				LOG.log(Level.FINE, "Measured very fast transfer rate: " + value + " Using default value: " + VERY_FAST);
				value = VERY_FAST;
			} else if (value <= VERY_SLOW) { // communication path is more or less uncertain!
				LOG.log(Level.FINE, "Measured very slow transfer rate: " + value + " Using default value: " + VERY_SLOW);
				value = VERY_SLOW;
			} else { // measured value is above the very slow limit ; so take measured value ; unless:
				// read second variable
				m_data[IDX_ENTRY_B] = m_measureProcedure.measure0(SOPASINDEX_B, pool);

				// compare number of loops / number of commands
				final int loopCountA = ((Integer) m_data[IDX_ENTRY_A][IDX_LOOPCOUNT]).intValue();
				final int loopCountB = ((Integer) m_data[IDX_ENTRY_B][IDX_LOOPCOUNT]).intValue();
				final float durationB = ((Long) m_data[IDX_ENTRY_B][IDX_DURATION]).floatValue();
				final int lengthB = ((Integer) m_data[IDX_ENTRY_B][IDX_DATALENGTH]).intValue();

				// Both items were read for about the same time, so similar loop counts mean
				// similar time per read. Inside roughly 0.909 to 1.1 (for example 100 against 95
				// loops gives 1.053), the size difference tells little and the rough rate of A is
				// kept.
				final float loopCntRelation = (float) loopCountA / loopCountB;
				LOG.log(Level.FINE, "LoopCntRelation = " + loopCntRelation);

				if (loopCntRelation < LOOPCNT_VARIANCE && loopCntRelation > 1 / LOOPCNT_VARIANCE) {
					value = Math.min(value, VERY_FAST);
				} else {

					// fine tune transfer rate; get difference between the data lengths
					float dataFactor = (float) (lengthA - lengthB);
					// get difference between the transfer durations
					float durationDiff = durationA - durationB;
					// Extra bytes of A over B per extra millisecond. A negative value means the
					// larger item did not take longer to read.
					float relativeDurationDiff = dataFactor / durationDiff;
					if (relativeDurationDiff < 0) {
						value = Math.min(value, VERY_FAST); // if relation is negative -> kind of measuring error ; so the result is not very helpful ...
					} else {
						LOG.log(Level.FINE, "duration B = " + durationB + " ; datalength B = " + lengthB);

						// ... now calculate real value ..
						value = (int) (dataFactor * 1000 / durationDiff);

						// .. and make sure it is not totally out of bounds
						value = Math.min(value, VERY_FAST);
					}
				}
			}

			// The field gets the computed value only after all steps have succeeded.
			m_value = value;
		} catch (MeasurementFailedException e) {
			// transfer rate not initialized
			m_value = NOT_INIZIALIZED;

			// m_value was reset to the uninitialized marker above, so later duration queries
			// return 0. The caller still gets the exception.
			throw e;
		} finally {
			// Runs on every path and logs whatever value the field ends up with, including the
			// failure marker.
			LOG.log(Level.FINE, "Setting new value for transfer rate: " + m_value);
		}
	}



	/** Upper limit for the expected transfer duration in milliseconds.
	 */
	private static int ms_maximumTransferDuration = 6000;

	/**
	 * Calculate the (expected) duration of a transfer, from the transfer rate and a given "typical" load of data.
	 * 
	 * @param loadClassification What kind of load classification should be used for calculation.
	 * @return Maximal expected transfer duration in milliseconds.
	 */
	public int getExpectedTransferDuration(CommunicationLoadClassification loadClassification) {
		// Returns 0 before a successful measurement instead of dividing by the -1 marker.
		if (getValue() == NOT_INIZIALIZED) {
			return 0;
		}

		/* the load divided by the transfer rate gives the expected transfer duration,
		 * scaled to milliseconds.
		 */

		// Only simple and complex commands relevant yet.
		final int load;
		if (loadClassification == CommunicationLoadClassification.COMPLEX) {
			load = LOAD_CLASSIFICATION_COMPLEX;
		} else if (loadClassification == CommunicationLoadClassification.SIMPLE) {
			load = LOAD_CLASSIFICATION_SIMPLE;
		} else {
			// Any classification other than SIMPLE or COMPLEX, including null, ends here.
			throw new RuntimeException("Unexpected load classification");
		}

		// Load bytes times 1000 divided by the rate gives milliseconds, capped at 6000. COMPLEX at
		// rate 1000 gives 8000, which is capped to 6000. SIMPLE at rate 200 gives 500.
		return Math.min(ms_maximumTransferDuration, load * 1000 / getValue());
	}


	// -----------------------------------------------------

	/** Number of values in one data entry. */
	private static final int ENTRY_LENGTH = 3;
	/** Index for data length entry. */
	private static final int IDX_DATALENGTH = 0;
	/** Index for duration entry. */
	private static final int IDX_DURATION = 1;
	/** Index for loop count entry. */
	private static final int IDX_LOOPCOUNT = 2;
	/** Index of the entry measured with {@link #SOPASINDEX_A}. */
	private static final int IDX_ENTRY_A = 0;
	/** Index of the entry measured with {@link #SOPASINDEX_B}. */
	private static final int IDX_ENTRY_B = 1;
	// -----------------------------------------------------
	/** Maximal tolerance for factor comparison between two loop count values. */
	private static final float LOOPCNT_VARIANCE = 1.1f;
	// -----------------------------------------------------


	/**
	 * Factory method for data structure.
	 * @param dataLength Length of returned data.
	 * @param duration Measured duration.
	 * @param loopCount The number of read calls done during the measurement.
	 * @return Array with data length and loop count (both as {@link Integer}) and duration (as {@link Long}).
	 */
	static Number[] createDataEntry(int dataLength, long duration, int loopCount) {
		// The order must match IDX_DATALENGTH, IDX_DURATION and IDX_LOOPCOUNT, because
		// measureTransferRate casts these positions to Integer, Long and Integer.
		return new Number[] {
			NumberCache.getInstance().getInteger(dataLength),
			Long.valueOf(duration),
			NumberCache.getInstance().getInteger(loopCount) };
	}

	/** Number of measured entries. */
	private static final int NUMBER_OF_ENTRIES = 2;



	/**
	 * Interface for measure procedure. Purpose is to allow mocking.
	 *
	 */
	interface IMeasureProcedure {

		/**
		 * Do measurement.
		 * @param index The node to query.
		 * @param pool The transaction pool to use for communication.
		 * @return The necessary key data for later evaluation: data length and loop count as {@link Integer}, duration as {@link Long} value.
		 * @throws MeasurementFailedException Thrown in the case that the measurement failed.
		 */
		Number[] measure0(ItemIdentifier index, ITransactionPool pool) throws MeasurementFailedException;

	}



	/**
	 * Standard implementation of measurement procedure.
	 *
	 */
	static final class MeasureProcedureImpl implements IMeasureProcedure {

		/** Duration of measurement in milliseconds. */
		private static final int MEASURE_DURATION = 2000;

		/** Timeout for each read request in milliseconds. */
		private static final int MEASURE_TIMEOUT = 2000;

		/**
		 * Create a new measurement procedure.
		 */
		MeasureProcedureImpl() {
		}

		@Override
		public Number[] measure0(ItemIdentifier index, ITransactionPool pool) throws MeasurementFailedException {
			// initialization values
			final long starttime = System.currentTimeMillis();
			int loopCount = 0;
			ByteBuffer buf = new ByteBuffer();

			// the measurement loop
			List<? extends TransactionResult> res;
			// The same item is read repeatedly until MEASURE_DURATION has elapsed. The time check
			// follows a read, so at least one read happens and loopCount is at least 1 at the
			// division.
			while (true) {
				loopCount++;

				// do read variable call
				res = pool.getReadVariablesTransaction(new ItemIdentifier[] { index }, MEASURE_TIMEOUT)
						.execute();
				// Exactly one result is expected because exactly one identifier was requested.
				if (res.size() != 1) {
					LOG.log(Level.WARNING, "Unexpected result: " + res);
					throw new MeasurementFailedException();
				}
				// Type 2 marks an error result. The cast to RegularResult below relies on this
				// check.
				if (res.get(0).getType() == TransactionResult.TYPE_ERROR) { // error result
					LOG.log(Level.WARNING, "Unexpected result: " + res);
					throw new MeasurementFailedException();
				}
				final RegularResult result = (RegularResult) res.get(0);
				// The buffer is reused across loops, so it is reset and its size reflects only the
				// latest read.
				buf.reset();
				result.getDataInto(buf);
				int bufferSize = buf.getSize();

				// Duration is the average milliseconds per read using integer division, for
				// example 2010 ms over 201 reads gives 10. Data length is that of the last read
				// only.
				if (System.currentTimeMillis() >= MEASURE_DURATION + starttime) {
					// calculate result
					return createDataEntry(bufferSize, (System.currentTimeMillis() - starttime) / loopCount, loopCount);
				}
			}
		}

	}

}
