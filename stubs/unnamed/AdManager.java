// Stand-in for the ad library's manager: this build shows no ads, so no AdManager is ever created and
// getInstance() finds none; the members below are those the compiled callers name.
package unnamed;

import android.view.MotionEvent;

public class AdManager {
    static AdManager instance;
    public static boolean activityStopped;
    public int rewardState;

    private AdManager() {
    }

    /** The running ad manager, or null while none exists (always, as nothing creates one). */
    public static AdManager getInstance() {
        return instance;
    }

    public void applyRewardState(int state) {
        rewardState = state;
    }

    /** No ad is on screen, so a touch is never an ad's: not consumed. */
    public boolean handleTouch(MotionEvent event) {
        return false;
    }
}
