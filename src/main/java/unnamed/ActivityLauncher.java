package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.util.Log;

/**
 * Starts activities from any context: outside an activity the intent gets FLAG_ACTIVITY_NEW_TASK,
 * which the system requires there.
 */
public class ActivityLauncher {

	/**
	 * Opens the alarm clock app (its list of alarms); does nothing but log when none is installed.
	 */
	public static void launch(Context context) {
		try {
			launch(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
		} catch (ActivityNotFoundException e) {
			Log.w("ActivityLauncher", "No alarm clock app: " + e.getMessage());
		}
	}

	public static void launch(Context context, Class<?> activityClass) {
		launch(context, new Intent(context, activityClass));
	}

	public static void launch(Context context, Class<?> activityClass, int flags) {
		Intent intent = new Intent(context, activityClass);
		intent.addFlags(flags);
		launch(context, intent);
	}

	/**
	 * Throws ActivityNotFoundException when nothing handles the intent.
	 */
	public static void launch(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
