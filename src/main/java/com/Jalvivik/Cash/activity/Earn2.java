/*
 * Runs a one-point-per-ad earning flow. onCreate fetches the server's point Amount, sends the user
 * back to MainActivity while a per-point cooldown ("Andro" lTemp) or a daily lockout ("limit"
 * time) is still running, and loads an interstitial. Views shows that ad and attaches a listener
 * that stamps the open time into the "ads" file. On close it grants a point only if more than 22
 * seconds have passed, then sets the next cooldown, bumps the locally cached amount, updates the
 * daily counter through limit and reports the point through requestForPoint. The sharedpreferences
 * field is re-pointed among these files as the steps run.
 */
package com.Jalvivik.Cash.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.Jalvivik.Cash.R;
import com.Jalvivik.Cash.app.MyApplication;
import com.Jalvivik.Cash.helper.PrefManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Earn2 extends AppCompatActivity {
    /**
     * Preference key for a deadline in epoch seconds: in "Andro" it is the end of the cooldown,
     * and in "ads" it is the end of the 22-second viewing window.
     */
    public static final String LTEMP = "lTemp";
    public static final String STEMP = "Andro";
    /**
     * Preference key for the epoch second at which the matching lTemp deadline was stamped.
     */
    public static final String Temp = "Stemp";
    /**
     * The log tag is SmsActivity's simple name, so log lines from this screen appear under that
     * tag.
     */
    private static String TAG = SmsActivity.class.getSimpleName();
    String APP_id;
    String APP_unit_id;
    /**
     * The server's point Amount as text, set by the get.php response; it stays null until that
     * answer arrives, or for good if the request fails.
     */
    String amt;
    String encrypted;
    /**
     * Random 18-letter id made by requestForPoint and read later by its getParams when Volley
     * builds the request body.
     */
    String id;
    private InterstitialAd interstitialAd;
    String key;
    String ltemp;
    private PrefManager pref;
    /**
     * Whole seconds left on the 15-second countdown started in onAdLeftApplication.
     */
    long seconds;
    SharedPreferences shared;
    SharedPreferences sharedpreferences;
    MCrypt mcrypt = new MCrypt();

    public Earn2() throws UnsupportedEncodingException {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn2);
        // The "Andro" file holds the cooldown deadline written in onAdClosed after a point is
        // granted.
        this.sharedpreferences = getSharedPreferences("Andro", 0);
        this.pref = new PrefManager(getApplicationContext());
        // The profile map from PrefManager supplies the API key sent to the server and the ad app
        // and unit ids used below.
        HashMap<String, String> profile = this.pref.getUserDetails();
        this.key = profile.get("apikey");
        this.APP_unit_id = profile.get("unitid");
        this.APP_id = profile.get("appid");
        MobileAds.initialize(this, this.APP_id);
        AdView adView = findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Posts the API key to get.php and keeps the returned Amount in amt, so onAdClosed can
        // store amt + 1 locally.
        StringRequest strReq2 = new StringRequest(Request.Method.POST, "https://rewards.example/app/include/get.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Earn2.TAG, response.toString());
                try {
                    JSONObject responseObj = new JSONObject(response);
                    Earn2.this.amt = responseObj.getString("Amount");
                } catch (JSONException e) {
                    // A response without an "Amount" key, or one that is not JSON, lands here and
                    // leaves amt unchanged.
                    Toast.makeText(Earn2.this.getApplicationContext(), "Error: " + e.getMessage(), 1).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Earn2.TAG, "Error: " + error.getMessage());
                Toast.makeText(Earn2.this.getApplicationContext(), error.getMessage(), 0).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", Earn2.this.key);
                Log.e(Earn2.TAG, "Posting params: " + params.keySet());
                return params;
            }
        };
        int socketTimeout = 60000;
        // 60-second timeout with one retry; Volley adds timeout × 1.0 before retrying, so the
        // retry waits up to 120 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq2.setRetryPolicy(policy);
        MyApplication.getInstance().addToRequestQueue(strReq2);
        // Defaults to 0 when no point has been earned yet, so the cooldown check below passes.
        long nextEarn = this.sharedpreferences.getLong(LTEMP, 0);
        long now = System.currentTimeMillis() / 1000;
        // Example: a point earned at second 1000 stores 1370; reopening at 1100 gives 270 seconds
        // left and a redirect.
        long secondsLeft = nextEarn - now;
        this.shared = getSharedPreferences("limit", 0);
        // onAdClosed and limit normally store the current time here, so this value is in the
        // future only during the 24-hour lockout that limit sets.
        long limitEnd = this.shared.getLong("time", 0);
        // The cooldown is checked before the daily lockout, so during a cooldown only the cooldown
        // message shows.
        if (nextEarn > now) {
            Toast.makeText(getApplicationContext(), "More Earn Please Come Back After " + secondsLeft + " Seconds", 1).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (limitEnd > now) {
            this.shared = getSharedPreferences("limit", 0);
            SharedPreferences.Editor edit = this.shared.edit();
            // The daily counter is zeroed whenever this screen is opened during a lockout, so
            // counting starts fresh once the lockout ends.
            edit.putLong("todayEarn", 0L);
            edit.commit();
            long limitLeft = limitEnd - now;
            // Integer division truncates: 5400 seconds left shows as 1 hour.
            long hours = (limitLeft / 60) / 60;
            Toast.makeText(getApplicationContext(), "Today Earning Limit if You want More Earn Come Back Tomorrow", 1).show();
            Toast.makeText(getApplicationContext(), "Your Waiting Time is " + limitLeft + " Seconds Means " + hours + " Hour", 1).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        MobileAds.initialize(this, this.APP_id);
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(this.APP_unit_id);
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.interstitialAd.show();
    }

    public void Views(View view) {
        // If no ad is ready, a load starts here; the check below then usually finds it loading, so
        // a later tap shows it.
        if (!this.interstitialAd.isLoaded()) {
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        if (this.interstitialAd.isLoading()) {
            Toast.makeText(getApplicationContext(), "Loading.. ", 1).show();
        } else if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
            Toast.makeText(getApplicationContext(), "", 1).show();
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    Toast.makeText(Earn2.this.getApplicationContext(), "", 0).show();
                    Long tsLong = Long.valueOf(System.currentTimeMillis() / 1000);
                    Earn2.this.sharedpreferences = Earn2.this.getSharedPreferences("ads", 0);
                    SharedPreferences.Editor editor = Earn2.this.sharedpreferences.edit();
                    Long sps = Long.valueOf(tsLong.longValue() + 22);
                    editor.putLong(Earn2.Temp, tsLong.longValue());
                    editor.putLong(Earn2.LTEMP, sps.longValue());
                    // On an Android editor, clear() runs first at commit whatever the call order,
                    // so the two puts above are still saved.
                    editor.clear();
                    editor.commit();
                }

                @Override
                public void onAdLeftApplication() {
                    Long tsLong = Long.valueOf(System.currentTimeMillis() / 1000);
                    Earn2.this.sharedpreferences = Earn2.this.getSharedPreferences("ads", 0);
                    SharedPreferences.Editor editor = Earn2.this.sharedpreferences.edit();
                    Long sps = Long.valueOf(tsLong.longValue() + 22);
                    editor.putLong(Earn2.Temp, tsLong.longValue());
                    editor.putLong(Earn2.LTEMP, sps.longValue());
                    editor.clear();
                    editor.commit();
                    Toast.makeText(Earn2.this.getApplicationContext(), "Wait Minimum 15 sec to Earn Point", 1).show();
                    // Toasts the remaining seconds once per second for 15 seconds; it only informs
                    // the user, and the award test happens in onAdClosed.
                    new CountDownTimer(15000L, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            Earn2.this.seconds = millisUntilFinished / 1000;
                            Toast.makeText(Earn2.this.getApplicationContext(), "Wait " + Earn2.this.seconds + " Sec to Earn Point", 1).show();
                        }

                        @Override
                        public void onFinish() {
                            Toast.makeText(Earn2.this.getApplicationContext(), "Thanks! for wait Now Come Back", 0).show();
                        }
                    }.start();
                    Earn2.this.seconds++;
                }

                @Override
                public void onAdClosed() {
                    Earn2.this.sharedpreferences = Earn2.this.getSharedPreferences("ads", 0);
                    // The window end written in onAdOpened or onAdLeftApplication; it is 0 if
                    // neither wrote it, which lets the check pass.
                    Long oo = Long.valueOf(Earn2.this.sharedpreferences.getLong(Earn2.LTEMP, 0));
                    Long tsLong9 = Long.valueOf(System.currentTimeMillis() / 1000);
                    // Example: opened at second 100 gives 122, so closing at 123 grants the point
                    // and closing at 122 does not.
                    if (oo.longValue() < tsLong9.longValue()) {
                        Toast.makeText(Earn2.this.getApplicationContext(), "Congratulation! Successfully Earn 1 Point", 1).show();
                        Earn2.this.startActivity(new Intent(Earn2.this, MainActivity.class));
                        // finish() only schedules the close, so the writes and requests below
                        // still run.
                        Earn2.this.finish();
                        Long stsLong = Long.valueOf(System.currentTimeMillis() / 1000);
                        Earn2.this.sharedpreferences = Earn2.this.getSharedPreferences("Andro", 0);
                        SharedPreferences.Editor editor = Earn2.this.sharedpreferences.edit();
                        // Sets a 370-second cooldown before the next point, which onCreate
                        // enforces.
                        Long sps = Long.valueOf(stsLong.longValue() + 370);
                        editor.putLong(Earn2.Temp, stsLong.longValue());
                        editor.putLong(Earn2.LTEMP, sps.longValue());
                        editor.apply();
                        // When get.php has not answered, the local amount is left unchanged and
                        // only the server report below is sent.
                        if (Earn2.this.amt != null) {
                            // parseInt throws NumberFormatException if the server's Amount is not
                            // an integer.
                            String newAmt = String.valueOf(Integer.parseInt(Earn2.this.amt) + 1);
                            SharedPreferences sharedpreferences = Earn2.this.getSharedPreferences("AndroidHive", 0);
                            SharedPreferences.Editor editor11 = sharedpreferences.edit();
                            editor11.putString("amt", newAmt);
                            editor11.apply();
                        }
                        Long tsLong = Long.valueOf(System.currentTimeMillis() / 1000);
                        Earn2.this.shared = Earn2.this.getSharedPreferences("limit", 0);
                        SharedPreferences.Editor edit = Earn2.this.shared.edit();
                        // limit overwrites this with the same kind of value, or with a lockout end
                        // once the daily count is reached.
                        edit.putLong("time", tsLong.longValue());
                        edit.commit();
                        Earn2.this.limit();
                        // Any exception from building or queueing the report is swallowed, so the
                        // point is still counted locally.
                        try {
                            Earn2.this.requestForPoint("1");
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    // Reached when the ad was closed inside the 22-second window; no cooldown,
                    // counter or server update happens.
                    Toast.makeText(Earn2.this.getApplicationContext(), "Sorry! Point Not Added Point Because You can't wait", 1).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Please Come Back After 5 Mint", 1).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    // Sends the earned points with an encrypted random id to the server.
    private void requestForPoint(final String points) throws Exception {
        // Builds an 18-letter id by drawing each character uniformly from A–Z with SecureRandom.
        char[] chars1 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        StringBuilder sb1 = new StringBuilder();
        Random random1 = new SecureRandom();
        for (int i = 0; i < 18; i++) {
            char c1 = chars1[random1.nextInt(chars1.length)];
            sb1.append(c1);
        }
        // Kept in a field because getParams runs later, when Volley builds the body, and reads it
        // from there.
        this.id = sb1.toString();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://rewards.example/app/include/sping.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Earn2.TAG, response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    String message = jObj.getString("status");
                    Toast.makeText(Earn2.this.getApplicationContext(), " " + message, 1).show();
                } catch (JSONException e) {
                    Toast.makeText(Earn2.this.getApplicationContext(), "Error: " + e.getMessage(), 1).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Earn2.TAG, "Error: " + error.getMessage());
                Toast.makeText(Earn2.this.getApplicationContext(), error.getMessage(), 0).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String id = Earn2.this.id;
                try {
                    // The points value is appended before encryption, e.g. 18 letters plus "1"
                    // gives 19 characters.
                    id = id + points;
                    // If encryption throws, id keeps the unencrypted letters-plus-points text and
                    // is sent as is.
                    id = MCrypt.bytesToHex(Earn2.this.mcrypt.encrypt(id));
                } catch (Exception e) {
                }
                params.put("key", Earn2.this.key);
                params.put("id", id);
                Log.e(Earn2.TAG, "Posting params: " + params.keySet());
                return params;
            }
        };
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    // Counts today's earnings; after the limit, earning is locked for a day.
    private void limit() {
        // Appears to run once per granted point and keeps the day's count in the "limit" file.
        long now = System.currentTimeMillis() / 1000;
        this.shared = getSharedPreferences("limit", 0);
        // earned is the count before this point, so the comparison below uses the old value.
        long earned = this.shared.getLong("todayEarn", 0);
        long todayEarn = earned + 1;
        this.shared = getSharedPreferences("limit", 0);
        SharedPreferences.Editor edit = this.shared.edit();
        edit.putLong("time", now);
        edit.putLong("todayEarn", todayEarn);
        edit.commit();
        // Example: with 15 already earned, this 16th point makes todayEarn 16 and sets time to now
        // + 86400, which onCreate then treats as a day-long lockout.
        if (earned >= 15) {
            long limitEnd = now + 86400;
            this.shared = getSharedPreferences("limit", 0);
            SharedPreferences.Editor limitEdit = this.shared.edit();
            limitEdit.putLong("time", limitEnd);
            limitEdit.putLong("todayEarn", todayEarn);
            limitEdit.commit();
        }
    }
}
