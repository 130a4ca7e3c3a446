package unnamed;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lansavan.analogclocksbatterysavewallpaper.R;

/**
 * Decides when to ask for a rating and runs a two-step dialog: a star bar, then a follow-up that
 * leads to the store for high ratings or to an email for low ones. All state is static and shared:
 * rating is -1 for none, 0 for "never ask" and 1 to 5 for a given rating, and it is stored under
 * ratedKey in the PreferenceStore. showIfDue calls buildDialog once delayFactor seconds have
 * passed since sessionStart. A star change opens showFollowUp on the same builder. The constructor
 * must run first, since it sets messages and prefs and loads any saved rating.
 */
public class RatingHelper {
	/**
	 * pendingRating holds the star value chosen in the open dialog until a follow-up button saves
	 * it into rating.
	 */
	public static float rating = -1, pendingRating = -1;
	/**
	 * Seconds of uptime that must pass since sessionStart before the dialog is offered; each
	 * unrated dismissal multiplies it by 7.
	 */
	public static float delayFactor = 40;

	public static boolean dialogShown = false;
	public static String ratedKey = "prefRated";

	public static long sessionStart, checkTime;

	private static Logger messages;
	private static PreferenceStore prefs;

	public RatingHelper(Logger messages, PreferenceStore prefs) {
		this.messages = messages;
		this.prefs = prefs;
		loadRating(true);
		sessionStart = (SystemClock.uptimeMillis() / 1000) % Long.MAX_VALUE;
	}

	private static AlertDialog.Builder dialogBuilder;
	private static AlertDialog currentDialog;

	/**
	 * Buckets the rating by upper bound, so 2.5 gives "3", 0 gives "canceled" and anything above 4
	 * gives "5".
	 */
	public static String ratingLabel() {
		return rating < 0 ? "none" : rating == 0 ? "canceled" : rating <= 1 ? "1"
				: rating <= 2 ? "2" : rating <= 3 ? "3" : rating <= 4 ? "4" : "5";
	}

	/**
	 * A dismissal without a rating backs off the next prompt, 40 to 280 to 1960 seconds, and
	 * restarts the session clock.
	 */
	private void onDismissed() {
		if (rating < 0) {
			pendingRating = 0;
			delayFactor *= 7;
		}
		sessionStart = (SystemClock.uptimeMillis() / 1000) % Long.MAX_VALUE;
	}

	/**
	 * With fully, the stored value replaces rating, falling back to the current rating when
	 * nothing is saved. Any value from 0 to 5 counts as settled, so "never ask" (0) also stops
	 * further prompts, while -1 returns false.
	 */
	public static boolean loadRating(boolean fully) {
		// if it was saved permanently
		if (fully)
			rating = prefs.getFloat(ratedKey, rating);

		if (rating > -1 && rating < 6)
			return true;

		return false;
	}

	/**
	 * Builds the star dialog and records it in currentDialog; the dismiss listener makes every
	 * close pass through onDismissed.
	 */
	public AlertDialog buildDialog(final Context context) {
		if (context == null)
			return null;

		try {
			// The themed constructor is tried first, and on NoSuchMethodError the plain one is
			// used instead.
			try {
				dialogBuilder = new AlertDialog.Builder(context, R.style.Theme_Dialog_Alert);
			} catch (NoSuchMethodError e) {
				messages.showWarningIf("Older SDK, using old Builder", false);
				dialogBuilder = new AlertDialog.Builder(context);
			}

			View view = LayoutInflater.from(context).inflate(R.layout.rank_app, null);
			if (view == null)
				// not available
				return null;

			dialogBuilder.setView(view);

			RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
			// A star value above 3.9 counts as high, so 4 or 5 stars lead to the store and 3.5
			// leads to email.
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					pendingRating = rating;
					showFollowUp(context, dialogBuilder, (pendingRating > 3.9));
				}
			});

			final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					switch (whichButton) {
					// Saving 0 makes loadRating report a settled rating from then on.
					case DialogInterface.BUTTON_NEGATIVE: // "Never ask again" clicked
						rating = 0;
						prefs.setFloat(ratedKey, rating);
						break;
					// Later saves nothing, so the prompt stays due, and the dismissal that follows
					// lengthens the delay.
					case DialogInterface.BUTTON_NEUTRAL: // "Later" clicked
						rating = -1;
						pendingRating = 0;
						break;
					}
					dialog.dismiss();
				}
			};

			dialogBuilder.setNeutralButton(context.getString(R.string.later), dialogClickListener);
			dialogBuilder.setNegativeButton(context.getString(R.string.never_ask), dialogClickListener);

			currentDialog = dialogBuilder.create();
			currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					onDismissed();
				}
			});
		} catch (Exception ex) {
			messages.showWarningIf(ex.getMessage(), true);
		}

		dialogShown = true;
		return currentDialog;
	}

	/**
	 * Reuses the star dialog's builder with a new view and buttons, so settings not replaced here
	 * stay on it. In the low branch the Later button from buildDialog stays.
	 */
	public void showFollowUp(final Context context, AlertDialog.Builder dialogBuilder, boolean high) {
		try {
			View view = LayoutInflater.from(context).inflate(R.layout.after_rank_app, null);
			if (view == null)
				// not available
				return;

			dialogBuilder.setView(view);

			// Blanks the negative button so "never ask" does not come back in the follow-up.
			dialogBuilder.setNegativeButton("", null);
			if (high) {
				// positive rate
				final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (whichButton) {
						case DialogInterface.BUTTON_NEUTRAL: // "Later" clicked
							rating = -1;
							pendingRating = 0;
							break;
						case DialogInterface.BUTTON_POSITIVE:
							// Only Confirm saves the star value and opens the store listing.
							rating = pendingRating;
							prefs.setFloat(ratedKey, rating);

							openStore(context);
							dialogShown = false;
							break;
						}
						currentDialog.dismiss();
					}
				};

				TextView textView = (TextView) view.findViewById(R.id.confirmActionTextView);
				textView.setText(context.getString(R.string.confirmation_googleplay));

				dialogBuilder.setPositiveButton(context.getString(R.string.confirm), dialogClickListener);
				dialogBuilder.setNeutralButton(context.getString(R.string.later), dialogClickListener);
			} else {
				TextView textView = (TextView) view.findViewById(R.id.confirmActionTextView);
				textView.setText(context.getString(R.string.email_suggestions));

				dialogBuilder.setPositiveButton(context.getString(R.string.write_email), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Saves the chosen stars, using 0 when none is set, before opening the
						// email app.
						rating = pendingRating < 0 ? 0 : pendingRating;
						prefs.setFloat(ratedKey, rating);

						currentDialog.dismiss();
						dialogShown = false;

						sendEmail(context, context.getString(R.string.email), context.getString(R.string.app_name),
								context.getString(R.string.emailmessage));
					}
				});
			}

			AlertDialog closeDialog = dialogBuilder.create();
			// Closing the follow-up also closes the star dialog, which then runs onDismissed.
			closeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (currentDialog != null)
						currentDialog.dismiss();
				}
			});
			closeDialog.show();
		} catch (Exception ex) {
			messages.showWarningIf(ex.getMessage(), true);
		}
	}

	/**
	 * Skips while a dialog is showing or a rating is settled. Example: sessionStart 100, checkTime
	 * 145 and delayFactor 40 give 45 ≥ 40, so the dialog is shown.
	 */
	public void showIfDue(final Context context) {
		if (currentDialog != null && currentDialog.isShowing())
			return;

		// Passing false checks the rating held in memory without reading preferences again.
		if (!loadRating(false)) {
			checkTime = (SystemClock.uptimeMillis() / 1000) % App.nextFrameTimeValue;
			if (checkTime - sessionStart >= delayFactor) {
				AlertDialog dialog = App.ratingHelper.buildDialog(context);
				if (dialog != null) {
					dialog.show();
				}
			}
		}
	}

	/**
	 * Starts from the web link and switches to a market link when the store package is installed.
	 * If nothing handles the intent, it warns and retries the web link, ignoring any failure.
	 */
	public void openStore(Context ctx) {
		String link = "https://play.google.com/store/apps/details?id=com.lansavan.analogclocksbatterysavewallpaper";
		// otherwise open it as a web link
		try {
			ctx.getPackageManager().getPackageInfo("com.android.vending", 0);
			link = "market://details?id=com.lansavan.analogclocksbatterysavewallpaper";
		} catch (Exception e) {
			// google play is disabled
		}

		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// NEW_TASK is required when starting from a non-activity context.
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try {
			ctx.startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			messages.showWarningIf("Android Market is not installed", true);
			try {
				marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lansavan.analogclocksbatterysavewallpaper"));
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				ctx.startActivity(marketIntent);
			} catch (Exception ignored) {
			}
		}

		// Each launcher ends in an empty hook that a subclass can override.
		onStoreOpened(ctx);
	}

	public void openStoreListing(String storeId, Context ctx) {
		String uri = "";
		// otherwise open it as a web link
		try {
			ctx.getPackageManager().getPackageInfo("com.android.vending", 0);
			uri = "market://" + storeId;
		} catch (Exception e) {
			// google play is disabled
			uri = "https://play.google.com/store/apps/" + storeId;
		}

		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try {
			ActivityLauncher.launch(ctx, marketIntent);
		} catch (ActivityNotFoundException e) {
			messages.showWarningIf("Android Market is not installed", true);
			marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + storeId));
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			ActivityLauncher.launch(ctx, marketIntent);
		}

		onListingOpened(storeId);
	}

	/**
	 * Opens a chooser titled with the share-with string; the flags let it start from a
	 * non-activity context.
	 */
	public void shareText(Context ctx, String subject, String text) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooseIntent = Intent.createChooser(sendIntent, ctx.getString(R.string.sharewith));
		chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		ActivityLauncher.launch(ctx, chooseIntent);

		onShareOpened(ctx, subject, text);
	}

	/**
	 * Tries a mailto view intent first; on any exception it falls back to ACTION_SEND with the
	 * address in EXTRA_EMAIL.
	 */
	public void sendEmail(Context ctx, String address, String subject, String text) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + address));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			ctx.startActivity(sendIntent);
		} catch (Exception mailEx) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			sendIntent.setType("plain/text");
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			ActivityLauncher.launch(ctx, sendIntent);
		}

		onEmailOpened(ctx, address, subject, text);
	}

	public void onStoreOpened(Context ctx) {
	}

	public void onShareOpened(Context ctx, String subject, String text) {
	}

	public void onListingOpened(String storeId) {
	}

	public void onEmailOpened(Context ctx, String address, String subject, String text) {
	}
}
