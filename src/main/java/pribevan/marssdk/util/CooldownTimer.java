/*
 * A one-shot cooldown in wall-clock milliseconds: start arms it, and isReady or getRemaining
 * notice lazily when the deadline has passed. Example: start(1500) at 10000 gives 500 remaining at
 * 11000 and ready at 11600.
 */
package pribevan.marssdk.util;

public class CooldownTimer {
    private boolean ready = true;
    private double deadline = 0;

    public CooldownTimer() {
    }

    public CooldownTimer start(float duration) {
        ready = false;
        deadline = System.currentTimeMillis() + (double) duration;
        return this;
    }

    public boolean isReady() {
        if (!ready) {
            getRemaining();
        }
        return ready;
    }

    public float getRemaining() {
        if (!ready) {
            float r = (float) (deadline - System.currentTimeMillis());
            if (r > 0) {
                return r;
            }
            ready = true;
        }
        return 0;
    }
}
