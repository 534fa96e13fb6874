/*
 * Shows the user's points and spin count from the server and hands off to Earn2. onCreate loads a
 * banner and an interstitial, wires the spin button back to MainActivity and posts the API key to
 * get.php to fill the points label. Views and the interstitial's close callback both open Earn2;
 * the close callback also preloads the next interstitial. requestForPoint builds the same kind of
 * encrypted random id as Earn2 but posts it to spin.php.
 */
package com.Jalvivik.Cash.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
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

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Earn_Activity extends AppCompatActivity {
    String APP_id;
    String APP_unit_id;
    String amt;
    ImageButton earn;
    ImageButton earn2;
    String id;
    private InterstitialAd interstitialAd2;
    String key;
    String ltemp;
    TextView points;
    private PrefManager pref;
    long seconds;
    SharedPreferences shared;
    SharedPreferences sharedpreferences;
    ImageButton spinbutton;
    MCrypt mcrypt = new MCrypt();
    /**
     * The log tag is SmsActivity's simple name, so log lines from this screen appear under that
     * tag.
     */
    private static String TAG = SmsActivity.class.getSimpleName();
    public static final String Temp = "Stemp";
    public static final String LTEMP = "lTemp";
    public static final String STEMP = "Andro";

    public Earn_Activity() throws UnsupportedEncodingException {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn);
        this.points = findViewById(R.id.point);
        this.earn2 = findViewById(R.id.imageButton);
        this.spinbutton = findViewById(R.id.spin);
        this.sharedpreferences = getSharedPreferences("Andro", 0);
        this.pref = new PrefManager(getApplicationContext());
        // The profile map from PrefManager supplies the API key for server calls and the ad unit
        // id for the interstitial.
        HashMap<String, String> profile = this.pref.getUserDetails();
        this.key = profile.get("apikey");
        this.APP_unit_id = profile.get("unitid");
        this.APP_id = profile.get("appid");
        AdView adView = findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        this.interstitialAd2 = new InterstitialAd(this);
        this.interstitialAd2.setAdUnitId(this.APP_unit_id);
        this.interstitialAd2.loadAd(new AdRequest.Builder().build());
        // Once this interstitial is closed, the user is taken to Earn2.
        this.interstitialAd2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Earn_Activity.this.startActivity(new Intent(Earn_Activity.this, Earn2.class));
                // An interstitial object shows only once per load, so a new load is requested
                // after each close.
                Earn_Activity.this.interstitialAd2.loadAd(new AdRequest.Builder().build());
            }
        });
        // The spin button leaves this screen for MainActivity and finishes this activity.
        this.spinbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Earn_Activity.this.startActivity(new Intent(Earn_Activity.this, MainActivity.class));
                Earn_Activity.this.finish();
            }
        });
        // Posts the API key to get.php and writes the returned point and spin counts into the
        // points label.
        StringRequest strReq2 = new StringRequest(Request.Method.POST, "https://rewards.example/app/include/get.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Earn_Activity.TAG, response.toString());
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String message = responseObj.getString("Amount");
                    String sp = responseObj.getString("spin");
                    // Example: Amount "12" and spin "3" display as "Points:", "12" and "SPIN:3" on
                    // three lines.
                    Earn_Activity.this.points.setText("Points:\n" + message + "\nSPIN:" + sp);
                    Earn_Activity.this.points.setTextColor(Color.parseColor("#FF0000"));
                    Earn_Activity.this.points.setTypeface(null, Typeface.BOLD_ITALIC);
                } catch (JSONException e) {
                    // A missing "Amount" or "spin" key, or text that is not JSON, lands here and
                    // leaves the label as it was.
                    Toast.makeText(Earn_Activity.this.getApplicationContext(), "Error: " + e.getMessage(), 1).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Earn_Activity.TAG, "Error: " + error.getMessage());
                Toast.makeText(Earn_Activity.this.getApplicationContext(), error.getMessage(), 0).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", Earn_Activity.this.key);
                Log.e(Earn_Activity.TAG, "Posting params: " + params.keySet());
                return params;
            }
        };
        int socketTimeout = 60000;
        // 60-second timeout with one retry; Volley adds timeout × 1.0 before retrying, so the
        // retry waits up to 120 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq2.setRetryPolicy(policy);
        MyApplication.getInstance().addToRequestQueue(strReq2);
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
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://rewards.example/app/include/spin.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(Earn_Activity.TAG, response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    String message = jObj.getString("status");
                    Toast.makeText(Earn_Activity.this.getApplicationContext(), " " + message, 1).show();
                } catch (JSONException e) {
                    Toast.makeText(Earn_Activity.this.getApplicationContext(), "Error: " + e.getMessage(), 1).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Earn_Activity.TAG, "Error: " + error.getMessage());
                Toast.makeText(Earn_Activity.this.getApplicationContext(), error.getMessage(), 0).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String id = Earn_Activity.this.id;
                try {
                    // The points value is appended before encryption, so the server receives both
                    // in one hex string.
                    id = id + points;
                    // If encryption throws, id keeps the unencrypted letters-plus-points text and
                    // is sent as is.
                    id = MCrypt.bytesToHex(Earn_Activity.this.mcrypt.encrypt(id));
                } catch (Exception e) {
                }
                params.put("key", Earn_Activity.this.key);
                params.put("id", id);
                Log.e(Earn_Activity.TAG, "Posting params: " + params.keySet());
                return params;
            }
        };
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    public void Views(View view) {
        // Opens Earn2 on top of this screen without finishing it, so Back returns here.
        startActivity(new Intent(this, Earn2.class));
    }
}
