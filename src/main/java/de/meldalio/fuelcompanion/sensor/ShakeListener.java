package de.meldalio.fuelcompanion.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Fires onShake after SHAKE_COUNT strong movements, each within SHAKE_DURATION of the previous
 * one, and at most once per SHAKE_TIMEOUT.
 */
public class ShakeListener implements SensorEventListener {
    private static final int FORCE_THRESHOLD = 1000;

    // TIME_THRESHOLD = this is the time between shakes.
    private static final int TIME_THRESHOLD = 100;

    // SHAKE_TIMEOUT = minimum time between two detected shakes
    private static final int SHAKE_TIMEOUT = 500;

    // SHAKE_DURATION = time without a strong movement after which the shake count is reset.
    private static final int SHAKE_DURATION = 500;

    //SHAKE_COUNT = how many times you have to shake the device to get accepted
    private static final int SHAKE_COUNT = 10;

    private SensorManager mSensorMgr;
    private Sensor accelerometer;
    private boolean active;
    private float mLastX=-1.0f, mLastY=-1.0f, mLastZ=-1.0f;
    private long mLastTime;
    private long mLastShake;
    private OnShakeListener mShakeListener;
    private Context mContext;
    private int mShakeCount = 0;
    private long mLastForce;

    public interface OnShakeListener{
        void onShake();
    }

    public ShakeListener(Context context) {
        mContext = context;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // ignore all events but acceleration
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        long now = System.currentTimeMillis();

        //the mShakeCount timeout has been reached. reset.
        if (now - mLastForce > SHAKE_DURATION) {
            // This runs before the TIME_THRESHOLD check, so even an event that is dropped below
            // clears a stale count.
            mShakeCount = 0;
        }

        // ignore shake events too close to each other (100ms)
        if ((now - mLastTime) <= TIME_THRESHOLD) {
            return;
        }

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Change in the sum of the three axes per millisecond. Axes moving in opposite directions
        // cancel out. On the first event mLastTime is 0, so the divisor is the whole clock value
        // and the force is close to zero.
        float force = Math.abs(x + y + z - mLastX - mLastY - mLastZ) / (now-mLastTime);
        // Accepted when force exceeds 0.1 per ms. A sum change of 20 over 100 ms gives 0.2, so
        // 2000 > 1000; a change of 5 gives 500 and is rejected.
        boolean accepted = force * 10000 > FORCE_THRESHOLD;

        if (accepted){
            mShakeCount++;
            // enough strong movements and not too soon after the last detected shake
            if (mShakeCount >= SHAKE_COUNT && now-mLastShake > SHAKE_TIMEOUT){
                mLastShake = now;
                // After a shake fires, the next one needs another full SHAKE_COUNT of strong
                // movements.
                mShakeCount = 0;
                if ( mShakeListener != null ) {
                    mShakeListener.onShake();
                }
            }
            // Only accepted movements extend the SHAKE_DURATION window.
            mLastForce = now;
        }
        // Updated on every event that passes the time check, accepted or not, so force is always
        // measured against the previous processed sample.
        mLastTime = now;
        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    public void onAccuracyChanged(int sensor, int accuracy) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Fetched lazily on first use; resume and pause do nothing if this returns null.
     */
    protected SensorManager sensorManager() {
        if (mSensorMgr == null) {
            mSensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        }

        return mSensorMgr;
    }

    public void setOnShakeListener(OnShakeListener listener){
        mShakeListener = listener;
    }

    /**
     * Registers only when a listener is already set, so calling setOnShakeListener after resume
     * needs another resume. Repeated calls while active do nothing.
     */
    public void resume() {
        if ((sensorManager() == null) || active ) {
            return;
        }
        if (mShakeListener != null) {
            accelerometer = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            boolean supported = mSensorMgr.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            // registerListener returns false when the sensor cannot be used; active then stays
            // false.
            if (!supported) {
                mSensorMgr.unregisterListener(this, accelerometer);
                return;
            }else {
                active = true;
            }
        }
    }

    public void pause() {
        // Does nothing unless resume registered the listener.
        if ((sensorManager() == null) || !active) {
            return;
        }
        active = false;
        mSensorMgr.unregisterListener(this, accelerometer);
        accelerometer = null;
        active = false;
    }
}
