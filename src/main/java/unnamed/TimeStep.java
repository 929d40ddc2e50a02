/*
 * Maps seconds to fixed-length step numbers and back, optionally shifted by an offset, to provide
 * the counter for time-based codes.
 */
package unnamed;

/**
 * TimeStep.java --代表用于HOTP和TOTP的秒步长
 */

public class TimeStep {

	private final long stepSize;
	private final long offset;

	public TimeStep(long stepSizeSeconds) {
		this(stepSizeSeconds, 0L);
	}

	public TimeStep(long stepSizeSeconds, long offsetSeconds) {
		if (stepSizeSeconds < 1) {
			throw new IllegalArgumentException(
					"Time step must be positive: " + stepSizeSeconds);
		}
		requireNonNegative(offsetSeconds);
		this.stepSize = stepSizeSeconds;//时间步长
		this.offset = offsetSeconds;//偏移量
	}

	/**
	 * 返回给定时间步骤
	 */
	public long toStep(long seconds) {
		requireNonNegative(seconds);
		// With step 30 and offset 0, 95 seconds gives 95 / 30 = 3. When seconds fall below the
		// offset, the negative branch floors instead of truncating toward zero; for example, -1
		// gives (-1 - 30 + 1) / 30 = -1.
		seconds -= offset;
		if (seconds >= 0) {
			return seconds / stepSize;
		} else {
			return (seconds - stepSize + 1) / stepSize;
		}
	}

	/**
	 * Returns the first second of the step; step 3 with a 30-second step size gives 90.
	 */
	public long toTime(long step) {
		return offset + (stepSize * step);
	}

	private static void requireNonNegative(long value) {
		if (value < 0) {
			throw new IllegalArgumentException("Negative time: " + value);
		}
	}

}
