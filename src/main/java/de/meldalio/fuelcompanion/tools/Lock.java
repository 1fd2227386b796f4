/*
 * Counter that calls onLock when it leaves zero and onUnlock when it returns to zero. increase and
 * decrease call the listener without a null check, so setOnLockChangedListener must come before
 * them; set checks for null. decrease never goes below zero, so extra calls at zero do nothing.
 */
package de.meldalio.fuelcompanion.tools;

public class Lock {
    private int counter = 0;
    private OnLockChangedListener listener;

    public void decrease() {
        synchronized (this) {
            if (counter > 0) {
                counter--;
                // Only the step from one to zero fires onUnlock; a call at zero leaves the counter
                // and listener alone.
                if (counter == 0) {
                    listener.onUnlock();
                }
            }
        }
    }

    public int get() {
        return counter;
    }

    public interface OnLockChangedListener {
        void onLock();
        void onUnlock();
    }

    public void increase() {
        synchronized (this) {
            if (counter == 0) {
                listener.onLock();
            }
            counter++;
        }
    }

    public void increase(int i) {
        synchronized (this) {
            if (counter == 0) {
                listener.onLock();
            }
            counter = counter + i;
        }
    }

    /**
     * Example: from 0, set(3) fires onLock; from 3, set(0) fires onUnlock; set(3) while at 3
     * returns early with no callback. Moving between two non-zero values fires nothing.
     */
    public void set(int x) {
        synchronized (this) {
            if(x == counter){
                return;
            }
            if (counter == 0 && listener != null) {
                listener.onLock();
            }
            if (x == 0 && listener != null) {
                listener.onUnlock();
            }

            counter = x;
        }
    }

    public void setOnLockChangedListener(OnLockChangedListener listener) {
        this.listener = listener;
    }
}
