/*
 * Turns accelerometer events into shake callbacks. Each event's acceleration is scaled to
 * multiples of gravity, and its magnitude is compared with the threshold. lastShakeTime throttles
 * the callbacks. The caller must register the instance with a SensorManager, since no registration
 * happens here.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：加速度超过阈值时通知监听者，两次通知至少间隔1秒
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD = 2.5f;
    private static final long SHAKE_INTERVAL = 1000L;

    private final OnShakeListener listener;
    private long lastShakeTime;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeDetector(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // At rest the magnitude is about 1, from gravity alone; a reading of (25, 0, 0) m/s² gives
        // about 2.55 and fires.
        double force = Math.sqrt(x * x + y * y + z * z);
        long now = System.currentTimeMillis();
        // lastShakeTime starts at 0, so the first shake over the threshold passes the interval
        // check.
        if (force > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
            lastShakeTime = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
