package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Running activities by name. Held weakly, so a registered activity can still be collected once
 * destroyed.
 */
public class ActivityRegistry {
	private static final Map<String, WeakReference<Activity>> activities = new HashMap<String, WeakReference<Activity>>();

	public static synchronized void register(String name, Activity activity) {
		activities.put(name, new WeakReference<Activity>(activity));
	}
}
