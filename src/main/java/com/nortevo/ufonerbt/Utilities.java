package com.nortevo.ufonerbt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

public class Utilities {

	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * */
	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		   int hours = (int)( milliseconds / (1000*60*60));
		   // Example: 3,725,000 ms gives 1 h, 2 min, 5 s and is shown as "1:2:05". Minutes are
		   // never zero-padded, and the hour part is left out when zero, so 65,000 ms gives
		   // "1:05".
		   int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		   int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		// Add hours if there
		if(hours > 0){
			finalTimerString = hours + ":";
		}

		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;}

		finalTimerString = finalTimerString + minutes + ":" + secondsString;

		// return timer string
		return finalTimerString;
	}


	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;

		// Both values are truncated to whole seconds, so 45,500 of 180,000 ms gives 45/180, which
		// is 25. If totalSeconds is 0, 0/0 yields NaN, which becomes 0, and any positive
		// currentSeconds yields Integer.MAX_VALUE.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		// calculating percentage
		percentage =(((double)currentSeconds / totalSeconds)*100);

		// return percentage
		return percentage.intValue();
	}

	/**
	 * Function to change progress to timer
	 * @param progress -
	 * @param totalDuration
	 * returns current duration in milliseconds
	 * */
	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		// Works in whole seconds. A progress of 50 with 183,500 ms gives 183 s, then 91.5
		// truncated to 91, and returns 91,000.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);

		// return current duration in milliseconds
		return currentDuration * 1000;
	}


	public static boolean isValidRegistered(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(SplashActivity.PREFS_NAME,Context.MODE_PRIVATE);
		String phNum = settings.getString(SplashActivity.PHNUM_KEY, "");

		// An empty stored phone number counts as not registered. The user gets a toast and the
		// registration screen, and the method returns false.
		if (phNum != null && phNum.isEmpty()) {
			Toast.makeText(context,context.getString(R.string.alert_register_message),Toast.LENGTH_LONG).show();
			context.startActivity(new Intent(context, RegistrationActivity_.class));
			return false;
		}

		return true;
	}

	public static boolean validateStatus(int status, Context context, String description) {

		// Statuses 9 and 4 mean an expired subscription, and 5 means registered on another device.
		// Each one opens registration and returns false, while any other status passes.
		switch (status) {

			case 9:
			case 4:
				showToast(context, context.getString(R.string.alert_response_subscription_expire));
				context.startActivity(new Intent(context, RegistrationActivity_.class));
				return false;

			case 5:
				showToast(context, context.getString(R.string.alert_response_registed_other_device));
				context.startActivity(new Intent(context, RegistrationActivity_.class));
				return false;

			default:
				break;
		}
		return true;
	}
	/**
	 * A null context only skips the toast.
	 */
	private static void showToast(Context context, String message){
		if(context != null)
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

}
