/*
 * Shows user messages as toasts or dialogs through an optional Context held by the instance.
 * Toasts are posted to the main looper, so callers on any thread can use them. The error, info and
 * warning variants differ only in name: each toasts when its condition is true. Dialogs are built
 * from the dialog layout with an optional title and body.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavan.analogclocksbatterysavewallpaper.R;

public class Logger {
	public String packageName = null;

	private Context context = null;
	private AlertDialog.Builder dialogBuilder = null;

	public Logger() {
		this.packageName = "com.vendor.analogclocksbatterysavewallpaper";
	}

	public Logger(String packageName) {
		this.packageName = packageName;
	}

	public Logger(String packageName, Context context) {
		this.packageName = packageName;
		setContext(context);
	}

	public static Logger withContext(String packageName, Context context) {
		return new Logger(packageName, context);
	}

	public static Logger forPackage(String packageName) {
		return new Logger(packageName);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Does nothing until a context has been set, so a Logger built without one stays silent.
	 */
	public void toast(String text) {
		if (context != null)
			showToast(context, text);
	}

	/**
	 * Posting to a handler on the main looper lets this be called from a render or worker thread;
	 * the toast uses the application context.
	 */
	public static void showToast(final Context context, final String text) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
				handler.removeCallbacksAndMessages(this);
			}
		});
	}

	public void showErrorIf(String text, boolean condition) {
		if (condition)
			toast(text);
	}

	public void showInfoIf(String text, boolean condition) {
		if (condition)
			toast(text);
	}

	public void showWarningIf(String text, boolean condition) {
		if (condition)
			toast(text);
	}

	public AlertDialog.Builder buildDialog(Context context, String caption, String text) {
		// Without a context the caption and text are toasted, joined by a newline, and no builder
		// is returned.
		if (context == null) {
			toast(caption + "\n" + text);
			return null;
		}
		try {
			dialogBuilder = null;

			dialogBuilder = new AlertDialog.Builder(context);

			View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
			if (view == null)
				// not available
				return null;

			dialogBuilder.setView(view);

			// Empty caption or text leaves the title or the body view untouched.
			if (caption.length() > 0)
				dialogBuilder.setTitle(caption);
			if (text.length() > 0) {
				TextView tv = (TextView) view.findViewById(R.id.mainTextView);
				tv.setText(text);
			}
		} catch (Exception ex) {
			showWarningIf(ex.getMessage(), true);
		}
		// The caller gets the builder, and showDialog calls show() on it.
		dialogBuilder.create();
		return dialogBuilder;
	}

	public AlertDialog showDialog(Context context, String caption, String text) {
		if (context != null) {
			return buildDialog(context, caption, text).show();
		}
		return null;
	}
}
