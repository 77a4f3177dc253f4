/*
 * Persists per-campaign frequency data as JSON strings in a preference set named "freq", and click
 * times in one named "freq_clicks", both reached through s1. The static methods act on the whole
 * set: saveFrequencies replaces every stored entry, loadFrequencies parses all entries back into
 * one JSONObject, and clearOldClicks drops clicks older than 72 hours. Each instance is bound to
 * one key and reads or writes only that key's JSON and click time.
 */
package com.appodeal.ads.utils.campaign_frequency;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.appodeal.ads.s1;
import com.appodeal.ads.utils.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class CampaignFrequencyStore implements c {

    private final String key;

    CampaignFrequencyStore(String key) {
        this.key = key;
    }

    public static void saveFrequencies(Context context, JSONObject frequencies) {
        SharedPreferences.Editor editor = s1.a(context, "freq").b().edit();

        // Clearing first means any key absent from the new object does not survive; an entry whose
        // value getString cannot read is logged and skipped while the others are still saved.
        editor.clear();
        Iterator<String> it = frequencies.keys();
        while (it.hasNext()) {
            try {
                String key = it.next();
                editor.putString(key, frequencies.getString(key));
            } catch (Exception e) {
                Log.log(e);
            }
        }
        editor.apply();
    }

    public static void clearOldClicks(Context context) {
        SharedPreferences sharedPref = s1.a(context, "freq_clicks").b();
        SharedPreferences.Editor editor = sharedPref.edit();
        Map<String, ?> all = sharedPref.getAll();
        // 72 * 60 * 60 * 1000 = 259,200,000 ms, so a click stored at time T is removed on the
        // first run after T + 259,200,000.
        final long expire = System.currentTimeMillis() - 72 * 60 * 60 * 1000L;
        for (Map.Entry<String, ?> e : all.entrySet()) {
            try {
                Long click = (Long) e.getValue();
                if (click < expire) {
                    editor.remove(e.getKey());
                }
            } catch (Exception e1) {
                // A value that is not a Long fails the cast and a null value fails unboxing;
                // either way the entry is removed rather than kept.
                editor.remove(e.getKey());
            }
        }
        editor.apply();
    }

    public static JSONObject loadFrequencies(Context context) {
        SharedPreferences sharedPref = s1.a(context, "freq").b();
        Map<String, ?> all = sharedPref.getAll();
        JSONObject result = new JSONObject();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            try {
                // Entries that are not strings or not valid JSON object text are logged and left
                // out of the result.
                result.put(e.getKey(), new JSONObject((String) e.getValue()));
            } catch (Exception e1) {
                Log.log(e1);
            }
        }
        return result;
    }

    @Override
    public JSONObject a(Context context) {
        SharedPreferences sharedPref = s1.a(context, "freq").b();
        // Returns null for a missing key, an empty string and unparsable JSON alike, so callers
        // cannot tell these cases apart.
        if (sharedPref.contains(key)) {
            String f = sharedPref.getString(key, null);
            if (TextUtils.isEmpty(f)) {
                return null;
            }
            try {
                return new JSONObject(f);
            } catch (Exception e) {
                Log.log(e);
                return null;
            }
        }
        return null;
    }

    @Override
    public void a(Context context, JSONObject data) {
        try {
            SharedPreferences.Editor editor = s1.a(context, "freq").b().edit();
            editor.putString(key, data.toString()).apply();
        } catch (Exception e) {
            Log.log(e);
        }
    }

    @Override
    public boolean b(Context context) {
        // True from the moment c records a click for this key until clearOldClicks removes it
        // after 72 hours.
        return s1.a(context, "freq_clicks").b().contains(key);
    }

    @Override
    public void c(Context context) {
        try {
            // Stores the current time, overwriting any earlier click time for this key.
            s1.a(context, "freq_clicks").a().putLong(key, System.currentTimeMillis()).apply();
        } catch (Exception e) {
            Log.log(e);
        }
    }
}
