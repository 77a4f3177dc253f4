/*
 * Asks Google Play services whether they can be used on this device and caches the answer
 * statically, so canUseServices reports the last checkAvaiability result, or false before any
 * check.
 */
package com.bx.googleplayservices;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;

public class Utils {
	
	private static boolean 	useServices = false;
	public static int 		rcode   = 13;

	/**
	 * Checks whether Google Play Services are available and stores the result.
	 */
	public static boolean checkAvaiability(Context context)
	{
		Utils.rcode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		Log.i("GPS","isGooglePlayServicesAvailable: " + rcode );
		// Any nonzero status code, not just one specific error, turns services off.
		if (Utils.rcode != 0)
		{
			useServices = false;
			Log.d("GPS","NO ESTA EL SERVICIO!");
		}
		else
			useServices = true;
				
		return useServices;
	}
	
	public static boolean canUseServices()
	{
		return useServices;
	}
}
