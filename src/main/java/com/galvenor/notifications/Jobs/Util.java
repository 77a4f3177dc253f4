/*
 * Turns an Intent into a persisted JobScheduler job that runs NotificationsJobService. scheduleJob
 * copies the intent's extras into a PersistableBundle through transformBundle and stores the
 * intent action under the key "action". It picks a job id one above the highest pending id, so an
 * existing job is not replaced. The delay is 1000 ms unless the action is the delayed show-now
 * action and a nonzero TIME extra is present. The class is marked as needing API level M.
 */
package com.galvenor.notifications.Jobs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.galvenor.notifications.common.intent.ServiceActionsFilters;
import com.galvenor.notifications.service.NotificationsJobService;

@RequiresApi(api = Build.VERSION_CODES.M)
public class Util {
    public static void scheduleJob(Context context, Intent intent) {

        // Extras of types a PersistableBundle cannot hold are left out, and a null extras bundle
        // yields an empty one, so the put below always has a bundle to write into.
        PersistableBundle pb = transformBundle(intent.getExtras());
        if (intent.getAction() != null)
            pb.putString("action", intent.getAction());

        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);

        // getAllPendingJobs lists only this app's pending jobs. With pending ids 3 and 7 the new
        // id is 8, and with none pending it is 1.
        int jobId =0;
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if(jobId < jobInfo.getId()) jobId = jobInfo.getId();
        }
        jobId = jobId + 1;

        long minimumLatency = 1000;
        // The action is matched ignoring case. TIME must have been stored as a Long for the cast
        // to succeed, and its value is used directly as milliseconds of minimum latency.
        if (intent.getAction() != null
                && intent.getAction().compareToIgnoreCase(ServiceActionsFilters.ShowNowDelayedNotificationAction) == 0) {
            if(pb.get("TIME") != null && ((long)pb.get("TIME")) != 0 )
                minimumLatency = (long) pb.get("TIME");
        }

        ComponentName componentName = new ComponentName(context, NotificationsJobService.class);
        // The deadline uses integer division before multiplying: 1000 ms gives 1500, 1001 ms also
        // gives 1500, and 2500 ms gives 3750.
        JobInfo info = new JobInfo.Builder(jobId, componentName)
                .setMinimumLatency(minimumLatency)
                .setOverrideDeadline((minimumLatency/2)*3)
                .setPersisted(true)
                .setExtras(pb)
                .build();


        // Schedule the job with the JobScheduler
        jobScheduler.schedule(info);
        if (intent.getAction() != null)
            Log.i("JobScheduler", "Job Util - scheduleJob: " + intent.getAction() + " - JobId: " + jobId);
        else
            Log.i("JobScheduler", "Job Util - scheduleJob: " + "NULL" + " - JobId: " + jobId);
    }

    /**
     * Copies each non-null value whose type is one PersistableBundle accepts (long, int, double,
     * boolean, String, their arrays, or a nested PersistableBundle). Null values and any other
     * type are skipped without notice, so the job never sees them.
     */
    private static PersistableBundle transformBundle(Bundle bundle) {
        PersistableBundle pb = new PersistableBundle();
        if (bundle != null)
            for (String key : bundle.keySet()) {
                if (bundle.get(key) != null) {
                    if (bundle.get(key) instanceof long[])
                        pb.putLongArray(key, (long[]) bundle.get(key));
                    else if (bundle.get(key) instanceof Long)
                        pb.putLong(key, (long) bundle.get(key));
                    else if (bundle.get(key) instanceof int[])
                        pb.putIntArray(key, (int[]) bundle.get(key));
                    else if (bundle.get(key) instanceof Integer)
                        pb.putInt(key, (int) bundle.get(key));
                    else if (bundle.get(key) instanceof double[])
                        pb.putDoubleArray(key, (double[]) bundle.get(key));
                    else if (bundle.get(key) instanceof Double)
                        pb.putDouble(key, (double) bundle.get(key));
                    else if (bundle.get(key) instanceof boolean[])
                        pb.putBooleanArray(key, (boolean[]) bundle.get(key));
                    else if (bundle.get(key) instanceof Boolean)
                        pb.putBoolean(key, (Boolean) bundle.get(key));
                    else if (bundle.get(key) instanceof String[])
                        pb.putStringArray(key, (String[]) bundle.get(key));
                    else if (bundle.get(key) instanceof String)
                        pb.putString(key, (String) bundle.get(key));
                    else if (bundle.get(key) instanceof PersistableBundle)
                        pb.putPersistableBundle(key, (PersistableBundle) bundle.get(key));
                }
            }
        return pb;
    }
}
