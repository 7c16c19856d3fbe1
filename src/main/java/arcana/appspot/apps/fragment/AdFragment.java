package arcana.appspot.apps.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import arcana.appspot.R;
import arcana.appspot.ui.activities.AppsListActivity;
import arcana.appspot.util.Logger;

public class AdFragment extends BaseFragment {

    private static final String TAG = AdFragment.class.getSimpleName();
    private View adViewWrapper;
    private AdView adView;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ScheduledExecutorService scheduler;
    /**
     * Shared by all instances; 300 seconds gives one ad request every five minutes.
     */
    private static int refreshIntervalSeconds = 300; // 300s, 5 min

    AdFragment(AppsListActivity a) {
        super(a);
    }


    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    private void initAdView() {
        try {
            // Looked up in the fragment's own view; if the lookup throws, both fields stay as they
            // were and the null check below skips the listener.
            adViewWrapper = getView().findViewById(R.id.adViewWrapper);
            adView = getView().findViewById(R.id.adView);
        } catch (Throwable e) {
            Logger.errorWithThrowable(TAG, "initAdView()", e);
        }
        if (adView != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    Logger.error(TAG, "Code to be executed when an ad request fails.");
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when when the user is about to return
                    // to the app after tapping on an ad.
                    Logger.error(TAG, "Code to be executed when when the user is about to return to the app after tapping on an ad.");
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    Logger.debug(TAG, "Code to be executed when an ad opens an overlay that covers the screen.");
                    // The wrapper is shown on both the overlay and loaded callbacks; it is never
                    // hidden again here.
                    setAdVisibility(View.VISIBLE);
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    Logger.error(TAG, "Code to be executed when the user has left the app.");
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    Logger.debug(TAG, "Code to be executed when an ad finishes loading.");
                    setAdVisibility(View.VISIBLE);
                }
            });

        }
    }

    private void scheduleAdRefresh() {
        // A new single-thread scheduler is made on every view creation and shut down with that
        // view in onDestroyView.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Initial delay 0 loads the first ad at once, then every refreshIntervalSeconds.
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // Refresh ad on the UI thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                });
            }
        }, 0, refreshIntervalSeconds, TimeUnit.SECONDS);
    }

    /**
     * Does nothing before the wrapper is found or if the lookup failed.
     */
    private void setAdVisibility(int visible) {
        if (adViewWrapper != null) {
            adViewWrapper.setVisibility(visible);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdView();
        scheduleAdRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scheduler.shutdownNow();
    }
}
