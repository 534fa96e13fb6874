// Stand-in for Google Mobile Ads' interstitial (not rebuilt): a load completes a moment later on the
// main looper, and a shown ad is a plain full-screen dialog; tapping it leaves the app, closing it ends it.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {
    private static final long LOAD_MILLIS = 1000;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void loadAd(AdRequest request) {
        // An unset or empty ad unit id makes this stub skip the load silently, whereas Google
        // Mobile Ads throws IllegalStateException when loadAd runs with no ad unit id set.
        if (this.loading || this.adUnitId == null || this.adUnitId.isEmpty()) {
            return;
        }
        this.loading = true;
        // Every load here succeeds after a fixed second with no request made, whereas the real SDK
        // can fail a load and report that to the listener.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InterstitialAd.this.loading = false;
                InterstitialAd.this.loaded = true;
            }
        }, LOAD_MILLIS);
    }

    public void show() {
        if (!this.loaded) {
            return;
        }
        this.loaded = false;
        TextView ad = new TextView(this.context);
        ad.setText("Ad");
        ad.setTextSize(48);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InterstitialAd.this.listener != null) {
                    InterstitialAd.this.listener.onAdLeftApplication();
                }
            }
        });
        Dialog dialog = new Dialog(this.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (InterstitialAd.this.listener != null) {
                    InterstitialAd.this.listener.onAdClosed();
                }
            }
        });
        dialog.show();
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (InterstitialAd.this.listener != null) {
                    InterstitialAd.this.listener.onAdOpened();
                }
            }
        });
    }
}
