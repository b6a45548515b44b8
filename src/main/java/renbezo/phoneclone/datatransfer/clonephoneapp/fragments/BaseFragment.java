/*
 * Base class the screen fragments extend, holding state they reach through getters and setters:
 * the root view, the listed and selected item lists, two ad cards, a download id and manager, and
 * one interstitial. Ad unit ids are read from SharedPrefUtils under "inters" and "native".
 * loadAdmobInters fills mInterstitialAd in the background, and openFragmentById later uses it up:
 * it shows the ad and navigates once the ad closes or fails to show, or navigates at once when no
 * ad is held. refreshAd reveals a card only if a subclass has set that card before the ad arrives.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.fragments;

import android.app.DownloadManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import renbezo.phoneclone.datatransfer.clonephoneapp.models.AllOtherDataModel;
import renbezo.phoneclone.datatransfer.clonephoneapp.models.DataSendModel;
import smsbackup.smsrestore.myapplication.SharedPrefUtils;

/**
 * Base of every screen fragment: the inflated view, the listed and the selected items, the ad
 * cards and interstitial, and the download being received.
 */
public class BaseFragment extends Fragment {
    /**
     * Set by subclasses in onCreateView and read back from their listeners; it stays null until
     * then.
     */
    private View rootView;
    /**
     * Null until a subclass sets it; no empty list is created here.
     */
    private ArrayList<AllOtherDataModel> mediaModelList;
    private ArrayList<DataSendModel> dataSendModelList;
    /**
     * Null unless a subclass sets it, in which case refreshAd loads the ad but leaves every card
     * hidden.
     */
    private MaterialCardView cardViewAd;
    private MaterialCardView cardViewAdSmall;
    /**
     * Stays 0 until setDownloadId is called.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    /**
     * Null means no interstitial is ready. It is set by the load callback and cleared when the ad
     * shows, fails to show or fails to load.
     */
    private InterstitialAd mInterstitialAd;

    public View getRootView() { return rootView; }

    public void setRootView(View rootView) { this.rootView = rootView; }

    public ArrayList<AllOtherDataModel> getMediaModelList() { return mediaModelList; }

    public void setMediaModelList(ArrayList<AllOtherDataModel> mediaModelList) { this.mediaModelList = mediaModelList; }

    public ArrayList<DataSendModel> getDataSendModelList() { return dataSendModelList; }

    public void setDataSendModelList(ArrayList<DataSendModel> dataSendModelList) { this.dataSendModelList = dataSendModelList; }

    public MaterialCardView getCardViewAd() { return cardViewAd; }

    public void setCardViewAd(MaterialCardView cardViewAd) { this.cardViewAd = cardViewAd; }

    public MaterialCardView getCardViewAdSmall() { return cardViewAdSmall; }

    public void setCardViewAdSmall(MaterialCardView cardViewAdSmall) { this.cardViewAdSmall = cardViewAdSmall; }

    public long getDownloadId() { return downloadId; }

    public void setDownloadId(long downloadId) { this.downloadId = downloadId; }

    public DownloadManager getDownloadManager() { return downloadManager; }

    public void setDownloadManager(DownloadManager downloadManager) { this.downloadManager = downloadManager; }

    public InterstitialAd getMInterstitialAd() { return mInterstitialAd; }

    public void setMInterstitialAd(InterstitialAd interstitialAd) { this.mInterstitialAd = interstitialAd; }

    /** Loads an interstitial for the ad unit stored under "inters" ("no" when none is stored). */
    public void loadAdmobInters() {
        // requireContext throws IllegalStateException if the fragment is not attached, so this
        // must be called while attached.
        String unitId = SharedPrefUtils.getStringData(requireContext(), "inters");
        InterstitialAd.load(requireContext(), unitId == null ? "no" : unitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The ad is held until openFragmentById shows it; a second load replaces
                        // it.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("TAG", loadAdError.getMessage());
                        // A failed load also drops any ad held from an earlier load, so the next
                        // openFragmentById navigates straight away.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Requests a native ad for the unit stored under "native" into the placeholder; its card (the
     * small one when isSmall, else the big one) is shown only once an ad has loaded.
     */
    public void refreshAd(FrameLayout adPlaceholder, Boolean isSmall) {
        String unitId = SharedPrefUtils.getStringData(requireContext(), "native");
        AdLoader adLoader = new AdLoader.Builder(requireContext(), unitId == null ? "no" : unitId)
                .forNativeAd(nativeAd -> {
                    // The ad can arrive after the fragment has been detached, when requireContext
                    // would throw, so the result is dropped.
                    if (!isAdded()) return;
                    // A bare native ad view with only a headline; the headline is registered
                    // before setNativeAd so the view is bound with it.
                    NativeAdView adView = new NativeAdView(requireContext());
                    TextView headline = new TextView(requireContext());
                    headline.setText(nativeAd.getHeadline());
                    adView.addView(headline);
                    adView.setHeadlineView(headline);
                    adView.setNativeAd(nativeAd);
                    // Clears the placeholder first so repeated refreshes replace the ad instead of
                    // stacking views.
                    adPlaceholder.removeAllViews();
                    adPlaceholder.addView(adView);
                    // isSmall is a boxed Boolean, so a null value throws NullPointerException when
                    // unboxed here.
                    MaterialCardView card = isSmall ? cardViewAdSmall : cardViewAd;
                    if (card != null) card.setVisibility(View.VISIBLE);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // On failure no card is touched, so a card that started hidden stays
                        // hidden.
                        Log.i("TAG", loadAdError.getMessage());
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /** Navigates to the destination, after the interstitial when one is loaded and shows. */
    public void openFragmentById(int id) {
        if (mInterstitialAd != null) {
            // The callback is set before show so that both dismissal and a failed show lead on to
            // the destination.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Navigation waits until the user closes the ad.
                    NavHostFragment.findNavController(BaseFragment.this).navigate(id);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Cleared so a later call navigates directly instead of trying the same ad
                    // again.
                    mInterstitialAd = null;
                    NavHostFragment.findNavController(BaseFragment.this).navigate(id);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // An interstitial shows once. After this, openFragmentById navigates with no
                    // ad until loadAdmobInters loads another.
                    mInterstitialAd = null;
                }
            });
            // requireActivity throws if the fragment is detached.
            mInterstitialAd.show(requireActivity());
        } else {
            // No ad ready, so navigation is immediate.
            NavHostFragment.findNavController(this).navigate(id);
        }
    }

    /**
     * requireContext means this throws when the fragment is not attached.
     */
    public void showToast(String msg) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
