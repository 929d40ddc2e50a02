/*
 * Supplies the current time shifted by a user-set number of minutes, stored under
 * timeCorrectionMinutes in the default shared preferences. The value is cached after the first
 * read. The preference listener clears the cache when that key changes, so the next read loads the
 * new value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TimeCorrection implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final SharedPreferences prefs;
	private final Object lock = new Object();
	/**
	 * Null means the value has not been loaded yet or was invalidated by a preference change.
	 */
	private Integer cachedMinutes;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("timeCorrectionMinutes")){
			cachedMinutes = null;
		}
	}

	public TimeCorrection(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Shared preferences hold listeners weakly, so this registration lasts only while the
		// object is still referenced.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * 以毫秒为单位的当前时间（即System.currentTimeMillis()),
	 * 已加上时间校正分钟.
	 *
	 */
	public long currentCorrectedTimeMillis() {
		long now = System.currentTimeMillis();
		// A correction of -2 minutes subtracts 120000 ms from the system time.
		return now + (getCorrectionMinutes() * 60L * 1000L);//加上时间校正分钟
	}

	/**
	 * 分钟数当前时间应该 进行调整
	 * @return 时间校正分钟 
	 */
	public int getCorrectionMinutes() {
		synchronized (lock) {
			if (cachedMinutes == null) {
				// The value may be stored as an int or as a numeric string. A non-numeric string
				// makes Integer.valueOf throw NumberFormatException.
				try {
					cachedMinutes = Integer.valueOf(prefs.getInt("timeCorrectionMinutes", 0));
				} catch (ClassCastException e) {
					//首选项可能以字符串而不是int存储
					cachedMinutes = Integer.valueOf(prefs.getString(
							"timeCorrectionMinutes", "0"));
				}
			}

			return cachedMinutes.intValue();
		}
		
	}

}
