/*
 * Converts between milliseconds and seconds. The millisecond-to-second conversion truncates, so
 * 1999 ms gives 1 s.
 */
package unnamed;

public class TimeUtils {

	public static final long millisToSeconds(long timeMillis) {
		return timeMillis / 1000L;
	}

	public static final long secondsToMillis(long timeSeconds) {
		return timeSeconds * 1000L;
	}

}
