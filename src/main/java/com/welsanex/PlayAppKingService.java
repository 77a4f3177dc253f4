package com.welsanex;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.miteTo.DailyReward;

import java.util.Calendar;
import java.util.List;

public class PlayAppKingService extends Service {

	private static final String TAG = "BXService";
	private static final long TIME_SEND_NOTIFICATION = 24; 
	private static final boolean LOGMODE = false;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * Does its work synchronously and stops at once; START_NOT_STICKY keeps the system from
	 * restarting it, the next alarm does.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		
		sendDailyReward();
	
		this.stopService(intent);
		return Service.START_NOT_STICKY;
	}
	
	public void SendNotification(String ticker, String title, String text, boolean isClearable, boolean onlyAlertOnce, int nID) {
		
		NotificationCompat.Builder mBuilder;
		PendingIntent myPendingIntent;
		NotificationManager nm;
		long when = System.currentTimeMillis();
		
		
		int icon = 0;
		String packageName = this.getPackageName();
		try {
			icon = getResources().getIdentifier("ic_stat_notify_msg", "drawable", packageName);
		} catch (Exception ex) {
			icon = getResources().getIdentifier("app_icon", "drawable", packageName);
		}
		
		if (icon==0) {
			icon = getResources().getIdentifier("app_icon", "drawable", packageName);
		}
	
		myPendingIntent = PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(packageName), 0);
		
		mBuilder = new NotificationCompat.Builder(this)
						.setSmallIcon(icon)
						.setContentTitle(title)
						.setContentText(text)
						.setTicker(ticker)
						.setWhen(when)
						.setAutoCancel(true)
						.setOnlyAlertOnce(onlyAlertOnce)
						.setContentIntent(myPendingIntent);
		
		if (isClearable) {
			mBuilder.setDeleteIntent(myPendingIntent);
		}
		
		
         // 23 is a bitmask of NotificationCompat DEFAULT_* flags.
         mBuilder.setDefaults(23);

		nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		nm.notify(nID, mBuilder.build());
	}
	
	/**
	 * Returns true only when a reward was marked available; any exception is logged and reported
	 * as false.
	 */
	private boolean sendDailyReward() {
		
		String titoloRichiesta = "";
		String testoRichiesta = "";
		boolean notificate = true;
		boolean isAppRunning = false;

		try {

			boolean giftReady = checkRewardGiftState();
			
			notificate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DR_notificate", true);
			
			if (!giftReady) {
				return false;
			}

			int dailyCounter = PreferenceManager.getDefaultSharedPreferences(this).getInt("DR_dailyCounter", 0);
			int dailyFinalCounter = PreferenceManager.getDefaultSharedPreferences(this).getInt("DR_finalday", 0);
			boolean actualGiftDelivered = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DR_giftdelivered", false);
			
			/* Legge i file di configurazione */
			DailyReward.loadXML(this);
			
			SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(this).edit();
			
			/* Incrementa dailyCounter se effettivamente la ricompensa è stata assegnata */
			if (actualGiftDelivered) {
				
				/* Memorizza la ricompensa attuale in una variabile di appoggio */
				spe.putInt("DR_actualgift", dailyCounter);

				/* Ripristina o incrementa il numero di giorno */
				dailyCounter = ((dailyCounter == dailyFinalCounter) ? 0 : ++dailyCounter);
				
				/* Indica Reward non ancora consegnato */
				spe.putBoolean("DR_giftdelivered", false);
			}
			
			/* Piglia il titolo del premio reward da inviare come Notifica da dailyCounter */
			titoloRichiesta = DailyReward.getGiftTodayTitleById(dailyCounter);
			testoRichiesta = DailyReward.getGiftTodayDescriptionById(dailyCounter);
	
			
			/* Memorizza il dailyCounter */
			spe.putInt("DR_dailyCounter", dailyCounter);

			/* Segna la ricompensa come disponibile per la riscossione */
			spe.putBoolean("DR_giftavailable", true);
			spe.putInt("DR_sendintestmode", 1);
			spe.commit();

			
			isAppRunning = isAppRunning();
			
			/* Invia la notificazione, ossia il premio è disponibile per il giocatore */
			if (!isAppRunning && notificate) {
				SendNotification(titoloRichiesta, titoloRichiesta, testoRichiesta, false, false, 1);
			}
						
		} catch (Exception ex) {
			Log.i(TAG, "sendDailyGiftReward() method raised an exception: "+ex.toString() + " " +String.valueOf(ex.getCause()));
			return false;
		}

		return true;
	}
	
	
	/** 
	 * Controlla se è disponibile un nuovo premio
	 * readyToSend => ricompensa pronta all'uso
	 */
	public boolean checkRewardGiftState() {
		
		SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(this).edit();

		Calendar now = Calendar.getInstance();
		
		long lastMilliesecondsSent = PreferenceManager.getDefaultSharedPreferences(this).getLong("DR_lastdispatched", 0); /* milliseconds */
		// With no stored value the last time is 0, so the first check always passes.
		long elapsed = (now.getTimeInMillis() - lastMilliesecondsSent)/(1000 * 60 * 60);

		/* testmode = 1 abilita l'intervallo di prova timetestmode (sec) */
		int testmode = PreferenceManager.getDefaultSharedPreferences(this).getInt("DR_testmode", 0);
		int timetestmode = PreferenceManager.getDefaultSharedPreferences(this).getInt("DR_timetestmode", 0);
		
		
		if (elapsed < TIME_SEND_NOTIFICATION) {

			/* Se in testmode e la differenza in millesecondi
			 * è >= del timetestmode (sec) si invia una nuova ricompensa
			 * altrimenti no
			 * Il timetestmode considerato è in sec.
			 * */
			if (testmode==1 && timetestmode>0) {
				
				if ((now.getTimeInMillis() - lastMilliesecondsSent)<(timetestmode * 1000)) {
					return false;
				}

				spe.putLong("DR_lastdispatched", Calendar.getInstance().getTimeInMillis());
				spe.commit();

				return true;

			} else {
				return false;
			}
			
		}

		spe.putLong("DR_lastdispatched", Calendar.getInstance().getTimeInMillis());
		spe.commit();

		return true;
		
	}	
	
	private boolean isAppRunning() {
		ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// Assumes the first task is the foreground one; with no task of its own the app is not
		// running.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
		if (tasks.isEmpty()) {
			return false;
		}
		String runningActivity = tasks.get(0).topActivity.getPackageName();
		if (runningActivity.equalsIgnoreCase(this.getPackageName())) {
			return true;
		}
		return false;
	}
	
	
}
