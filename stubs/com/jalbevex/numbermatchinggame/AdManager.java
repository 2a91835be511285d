/*
 * STAND-IN for the ad service, which is not rebuilt here. It loads nothing over the network:
 * the banner is a plain view at the foot of the main layout, and interstitials show nothing.
 */
package com.jalbevex.numbermatchinggame;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdManager {
    private final Activity activity;
    private final RelativeLayout mainLayout;
    TextView banner;
    boolean bannerPaused;
    int interstitialShows;

    /** checkDevice is the real service's flag; the stand-in behaves the same either way. */
    public AdManager(Activity activity, RelativeLayout mainLayout, boolean checkDevice) {
        this.activity = activity;
        this.mainLayout = mainLayout;
    }

    /** Puts the banner at the foot of the main layout; the offset is ignored here. */
    public void loadBanner(float offset) {
        banner = new TextView(activity);
        banner.setText("AD");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(banner, params);
    }

    public void pauseBanner() {
        bannerPaused = true;
    }

    public void resumeBanner() {
        bannerPaused = false;
    }

    public void destroyBanner() {
        if (banner != null) {
            mainLayout.removeView(banner);
            banner = null;
        }
    }

    public void loadInterstitial() { }

    /** Shows nothing; only counts the requests. */
    public void showInterstitial() {
        interstitialShows++;
    }
}
