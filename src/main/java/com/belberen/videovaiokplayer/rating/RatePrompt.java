/*
 * Decides at startup whether to show a rate-the-app dialog and records a region flag. init loads
 * AppConfig and calls checkRatePrompt. That method increments a launch counter, asks
 * isRestrictedRegion for a region decision and stores it in the "rate_app" preferences. After the
 * update and opt-out checks, it calls showRateDialog once AppConfig's launch count and wait time
 * are reached. The dialog's buttons write back through the same editor.
 */
package com.belberen.videovaiokplayer.rating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.belberen.videovaiokplayer.R;
import com.belberen.videovaiokplayer.config.AppConfig;

public class RatePrompt {

	private static int usageCount;

	static String[] blockedCountryCodes = {"SA", "EG", "IQ", "LB", "SY", "SD", "YE"};
	/**
	 * Last country code found by isRestrictedRegion; checkRatePrompt stores it under "con".
	 */
	static String countryCode = "";

	/**
	 * Returns AppConfig's isStateBlocked value for this context.
	 */
	public static boolean isRateEnabled(final Context context){
		SharedPreferences prefs = context.getSharedPreferences("rate_app", 0);
		SharedPreferences.Editor editor = prefs.edit();
		long rate = prefs.getLong("usenewe", 0);

		String bname1 = "";
		try {
			bname1 = context.getResources().getString(R.string.hello_world);
			bname1.equals("1");
		} catch (Exception e){
		}

		return  AppConfig.getInstance(context).isStateBlocked();
	}

	/**
	 * Tries AppConfig first: it spins until AppConfig's loading flag clears, copies the country
	 * code and version, and returns true if isStateCheck says so. Only if that path throws does it
	 * fall back to a GeoLookup against ip-api.com, spin until it finishes, and match the code
	 * against blockedCountryCodes. Both waits hold the calling thread. Either path marks
	 * gg_countnewwtt1 in the caller's editor.
	 */
	public static boolean isRestrictedRegion(final Context context,
			SharedPreferences.Editor editor){


		try {
			AppConfig.getInstance(context).isLoading();
			while (AppConfig.getInstance(context).loading){}
			countryCode = AppConfig.getInstance(context).getCountryCode();
			usageCount = AppConfig.getInstance(context).getVersionNumber();

			editor.putLong("gg_countnewwtt1", 1);

			if (AppConfig.getInstance(context).isStateCheck()) {
				return true;
			}
		} catch (Exception e) {
			try {

				GeoLookup geo = new GeoLookup("http://ip-api.com/json");
				geo.fetch();
				editor.putLong("gg_countnewwtt1", 1);

				// Wait for the background lookup to finish
				while (geo.loading) {

				}
				countryCode = geo.getCountryCode();

				// A failed lookup leaves the code as "country_code", which matches no entry, so
				// the method returns false.
				for (String restricted : blockedCountryCodes) {
					if (restricted.equals(geo.getCountryCode())) {
						return true;
					}
				}
			} catch (Exception e1) {
			}
		}

		return false;
	}

	public static void checkRatePrompt(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences("rate_app", 0);
		SharedPreferences.Editor editor = prefs.edit();
		// The counter starts at 0, so the first launch stores 1.
		long launch = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch);

		Long date_firstLaunch = prefs.getLong("date_first_launch", 0);
		
		long rate = prefs.getLong("gg_countnewwtt1", 0);

		// A restricted result commits at once. Otherwise usenewe 0 waits for the final commit,
		// which the early returns below skip, along with launch_count.
		if (isRestrictedRegion(context, editor)){
			editor.putString("con", countryCode);
			editor.putLong("usenewe", 1);
			editor.putLong("gg_countnewwtt1", 1);
			editor.commit();
		}else {
			editor.putLong("usenewe", 0);
		}

		if (AppConfig
				.getInstance(context).isUpdateAvailable()) {
			return;
		}

		// Check that the user hasn't already clicked on "Don't show this
		// message" button
		if (prefs.getBoolean("dontshowagain",
				AppConfig.getInstance(context).isDontShowAgain())) {
			return;
		}

		// When the stored date equals AppConfig's reference value, the current time becomes the
		// first-launch date.
		if(date_firstLaunch == AppConfig.getInstance(context).getFirstLaunchDate()){

			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_first_launch", date_firstLaunch);
		}

		// Show the prompt only after enough launches and enough time since the first launch
		if (launch >= AppConfig.getInstance(context)
				.getLaunchUntilPrompt()) {

			if (System.currentTimeMillis() >= (date_firstLaunch + AppConfig.getInstance(context).getPromptWaitMillis())) {
				showRateDialog(context, editor);
			}


		}


		editor.commit();
	}

	/**
	 * The editor is the caller's, so the button handlers' commits also write any values still
	 * pending in it.
	 */
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {

		Dialog dialog = new Dialog(context);


		// Ask the user if he/she wants to rate the app
		AlertDialog.Builder builder = new AlertDialog.Builder(context);


		builder.setMessage(context.getResources().getString(R.string.pease)+" "+"Lamo Popup Player"+context.getResources().getString(R.string.please))
				.setTitle("Rate Lamo Popup Player")
				.setIcon(context.getApplicationInfo().icon)
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.rate),
						new DialogInterface.OnClickListener() {
                            @Override
							public void onClick(DialogInterface dialog, int which) {
								// Rating sets dontshowagain and opens the store page. If no app
								// handles the market scheme, the exception is ignored.
								editor.putBoolean("dontshowagain", true);
								editor.commit();
								try {
									context.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
											.parse("market://details?id="
													+ context
													.getPackageName())));
								} catch (ActivityNotFoundException anfe) {

								}
								long date_firstLaunch = System.currentTimeMillis();
								editor.putLong("date_first_launch", date_firstLaunch);
								dialog.dismiss();
							}
						})
				.setNeutralButton(context.getResources().getString(R.string.Later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
				.setNegativeButton(context.getResources().getString(R.string.tahnks),
						new DialogInterface.OnClickListener() {
                            @Override
							public void onClick(DialogInterface dialog, int which) {
								if (editor != null) {
									editor.putBoolean("dontshowagain", true);
									editor.commit();
								}
								dialog.dismiss();
							}
						});

		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Loads AppConfig from the app's settings file, then counts this launch and shows the rate
	 * dialog when it is due.
	 */
	public static void init(Context context) {
		AppConfig.getInstance(context);
		checkRatePrompt(context);
	}


}
