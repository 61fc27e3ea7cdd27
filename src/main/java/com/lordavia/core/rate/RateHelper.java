/*
 * Counts app launches and records whether the user has rated, both in private preferences, and
 * uses them to gate a rate dialog shown once per process. onAppLaunch bumps the count, init or
 * show checks it, and rateApp records the rating before opening the store. Once accepted, the
 * prompt never returns. showExitDialog is separate and only shows ExitDialogFragment.
 */
package com.lordavia.core.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.lordavia.core.R;
import com.lordavia.core.dialog.ExitDialogFragment;
import com.lordavia.core.market.MarketHelper;

import java.lang.ref.WeakReference;

/**
 * Asks the user to rate the app in its store, and shows the exit dialog.
 */
public class RateHelper {
	private static final String PREFS = "rate_helper";
	private static final String KEY_LAUNCHES = "launch_count";
	private static final String KEY_RATED = "rated";
	private static final int MIN_LAUNCHES = 3;
	/**
	 * The prompt is shown at most once in a run of the app.
	 */
	private static boolean promptShown = false;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void onAppLaunch(Context context) {
		SharedPreferences prefs = prefs(context);
		// Starts from 0 when nothing is stored, so the first launch stores 1.
		prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
	}

	/**
	 * Records that the user rated and opens this app's page in the channel's store.
	 */
	public static void rateApp(Context context) {
		// The flag is written before the store opens, so isRateAvailable is false from here on.
		prefs(context).edit().putBoolean(KEY_RATED, true).apply();
		MarketHelper.getInstance().launchStore(context, context.getPackageName());
	}

	/**
	 * @return true while the user has not rated the app
	 */
	public static boolean isRateAvailable(Context context) {
		return !prefs(context).getBoolean(KEY_RATED, false);
	}

	/**
	 * The launch-time call: puts up the rate prompt when it is due.
	 */
	public static void init(WeakReference<Context> ref) {
		show(ref);
	}

	/**
	 * Puts up the rate prompt on that screen when the user has not rated, the app has been
	 * launched at least MIN_LAUNCHES times and the prompt has not been shown in this run.
	 */
	public static void show(WeakReference<Context> ref) {
		// The WeakReference may already be cleared if the screen is gone; nothing is shown then.
		final Context context = ref.get();
		if (context == null || promptShown || !isRateAvailable(context)
				|| prefs(context).getInt(KEY_LAUNCHES, 0) < MIN_LAUNCHES) {
			return;
		}
		// Set before the dialog is built, so any later call in this run returns early. Example:
		// with 3 launches recorded and no rating, the first call shows the dialog and a second
		// call in the same process does not.
		promptShown = true;
		new AlertDialog.Builder(context)
				.setMessage(R.string.rate_app_message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rateApp(context);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public static void showExitDialog(FragmentActivity activity, String adUnitId) {
		// The tag lets the fragment manager find this dialog later; the unit id goes to the
		// fragment.
		ExitDialogFragment.newInstance(adUnitId).show(activity.getSupportFragmentManager(), "ExitDialogFragment");
	}
}
