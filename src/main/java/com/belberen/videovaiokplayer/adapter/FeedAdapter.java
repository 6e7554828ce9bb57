/*
 * Drives a RecyclerView from one list of rows that mixes video items, a StatusItem loading footer
 * and AdItem ad rows. getItemViewType turns each row's class, and for ads which ad field is set,
 * into a numeric type. onCreateViewHolder inflates the matching layout and onBindViewHolder fills
 * it, handing video rows to the subclass through createHolder and bindItem. Rows come in through
 * addItems or replaceItems, which, when adsEnabled is set, place a banner AdItem at regular row
 * counts and start loading it. Banner creation uses the context captured in
 * onAttachedToRecyclerView, so the adapter must be attached before ad-enabled items arrive.
 */
package com.belberen.videovaiokplayer.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.belberen.videovaiokplayer.MainActivity;
import com.belberen.videovaiokplayer.R;
import com.belberen.videovaiokplayer.model.AdItem;
import com.belberen.videovaiokplayer.model.StatusItem;
import com.belberen.videovaiokplayer.model.VideoItem;
import com.belberen.videovaiokplayer.callback.VideoCallback;
import com.belberen.videovaiokplayer.config.AppConfig;
import com.belberen.videovaiokplayer.database.AppInstallAdHolder;
import com.belberen.videovaiokplayer.database.ContentAdHolder;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedAdapter<T extends RecyclerView.ViewHolder,
        Data extends VideoItem,
        Listener extends VideoCallback>
        extends RecyclerView.Adapter<T> {
    public static String tag = "";
    /**
     * new Handler() binds to the looper of the thread that constructs the adapter, so addItem's
     * posted refresh runs on that thread.
     */
    Handler handler = new Handler();
    int offset = 0;
    /**
     * The rows actually shown, footer and ad rows included; every adapter position indexes this
     * list, and its size is getItemCount.
     */
    public List<Data> items = new ArrayList<Data>();
    public List<Data> allItems = new ArrayList<>();
    public boolean hasMore;
    public boolean hasError;
    public boolean hasRetry;
    public boolean adsEnabled = false;
    /**
     * Null until onAttachedToRecyclerView sets it; insertBannerAd passes it to each AdView it
     * builds.
     */
    private Context context;
    private RecyclerView recyclerView;
    private boolean footerShown;
    /**
     * Set by replaceItems for a null list and cleared for a non-null one; while it is set,
     * showLoading(true) adds no footer.
     */
    private boolean loadingMore;
    abstract T createHolder(View root);
    abstract int getItemLayoutId();
    abstract Listener getListener();

    public Data getItem(int position) {
        return items.get(position);
    }

    public abstract void bindItem(T holder, int position);

    /**
     * The row is appended at once, but the notify is posted to handler, so the RecyclerView learns
     * of it on a later pass of that looper. No banner is inserted here, unlike in addItems.
     */
    public void addItem(final Data item) {
        items.add(item);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void addItems(List<Data> list) {
        // insertBannerAd runs before each add. With resultLimit 10 and an empty list, the first
        // pass sees size 0 and puts a banner at row 0, with its item at row 1. Items then fill
        // rows 2 to 9, and the tenth pass sees size 10 and puts the next banner at row 10, so each
        // block of 10 rows holds one banner and nine items.
        for(Data item : list){
            insertBannerAd();
            items.add(item);
        }

        notifyDataSetChanged();
    }

    /**
     * true appends a StatusItem footer unless loadingMore is set. false removes the last row if
     * it is the footer, as long as at least two rows exist; a single row is kept.
     */
    public void showLoading(boolean loading) {
        if (loading && !loadingMore) {
            // This goes through addItem, so the footer row is added at once but its refresh is
            // posted.
            addItem((Data) new StatusItem());
            footerShown = true;
        } else {
            if (items.size() > 1 && items.get(items.size() - 1) instanceof StatusItem) {
                // The index is read before the removal so that notifyItemRemoved gets the footer's
                // old position.
                int i = items.size() - 1;
                items.remove(items.size() - 1);
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * Appends to the existing rows; call clearItems first for a full replace. loadingMore is
     * cleared whenever list is non-null; a null list adds nothing.
     */
    public void replaceItems(List<Data> list) {
        loadingMore = true;
        if (list != null) {
            loadingMore = false;
            addItems(list);
        }
    }

    public int size() {
        return items.size();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void onDataChanged() {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Codes are 1 for the footer, 0 for video, 10 for app-install, 20 for content, 100 for banner,
     * 2 for any other AdItem and -1 for anything else. An AdItem with several ad fields set takes
     * the first non-null one in the order nativeAd, contentAd, bannerAd.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof StatusItem) {
            return 1;
        } else if (getItem(position) instanceof AdItem) {
            AdItem adItem = ((AdItem) getItem(position));
            if (adItem.nativeAd != null) return 10;
            if (adItem.contentAd != null) return 20;
            if (adItem.bannerAd != null) return 100;
            return 2;
        } else if (getItem(position) instanceof VideoItem) {
            return 0;
        } else
            return -1;
    }

    /**
     * insertBannerAd needs the context captured here, so banners can be built only after the
     * adapter is attached.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        context = this.recyclerView.getContext();

    }

    @Override
    public void onBindViewHolder(T holder, int position) {

        // The type is derived from the row again so the branch matches the holder that
        // onCreateViewHolder built for it.
        int type = getItemViewType(position);

        if (type == 1) {
            StatusItem status = (StatusItem) getItem(position);
            footerShown = true;
            // The holder is the LoadingViewHolder created for type 1, and its indicator is shown
            // and redrawn on every bind.
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.footerIndicator.show();
            loadingViewHolder.footerIndicator.postInvalidate();

        } else if (type == 10) {
            NativeAppInstallAd appInstall = ((AdItem) getItem(position)).nativeAd;
            // itemView is the ad view inflated for type 10, whose asset views AppInstallAdHolder
            // has already registered.
            NativeAppInstallAdView adView = (NativeAppInstallAdView) holder.itemView;
            bindAppInstallAd(appInstall, adView);
        } else if (type == 20) {
            NativeContentAd contentAd = ((AdItem) getItem(position)).contentAd;
            NativeContentAdView adView = (NativeContentAdView) holder.itemView;
            bindContentAd(contentAd, adView);
        } else if (type == 100) {
            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            AdView adView = ((AdItem) getItem(position)).bannerAd;

            // The container is emptied and the AdView detached from any earlier parent before it
            // is added. A view that still has a parent cannot be added again, and addView would
            // throw IllegalStateException, so these steps let one AdView move between recycled
            // containers.
            ViewGroup adCardView = (ViewGroup) bannerHolder.itemView;
            if (adCardView.getChildCount() > 0) {
                adCardView.removeAllViews();
            }
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }


            // Add the banner ad to the ad view.
            adCardView.addView(adView);

        } else if (type == 2) {
            // Any exception here, such as a failed cast or add, is printed, and the row is left as
            // it stands.
            try {
                NativeExpressViewHolder expressViewHolder = (NativeExpressViewHolder) holder;
                NativeExpressAdView adView = ((AdItem) getItem(position)).adView;
                ViewGroup adCardView = (ViewGroup) expressViewHolder.itemView;
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }

                adCardView.addView(adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 5) {
            try {
                NativeExpressViewHolder expressViewHolder = (NativeExpressViewHolder) holder;
                NativeExpressAdView adView = ((AdItem) getItem(position)).adView;
                ViewGroup adCardView = (ViewGroup) expressViewHolder.itemView;
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                adCardView.addView(adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Type 0 rows and type -1 rows both reach bindItem, and binding either one clears
            // footerShown.
            footerShown = false;
            bindItem(holder, position);
        }
    }

    /**
     * Every (T) cast is unchecked. Because T erases to RecyclerView.ViewHolder, these footer and
     * ad holders are accepted at runtime whatever T the subclass declares.
     */
    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            // default and case 1 both inflate the loading layout, so an unknown type such as -1
            // gets a footer holder.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading, parent, false);
                return (T) new LoadingViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading, parent, false);
                return (T) new LoadingViewHolder(view);
            case 10:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_app_install, parent, false);
                return (T) new AppInstallAdHolder(view);
            case 20:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_content, parent, false);
                return (T) new ContentAdHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_express_ad_container, parent, false);
                return (T) new NativeExpressViewHolder(view);
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
                return (T) createHolder(view);
            case 100:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_container, parent, false);
                return (T) new BannerViewHolder(view);


        }
    }

    /**
     * Fills the asset views that ContentAdHolder registered from the ad's assets, showing only the
     * first image, then hands the ad to its view with setNativeAd.
     */
    private void bindContentAd(NativeContentAd nativeContentAd,
                               NativeContentAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo is hidden when the ad has none.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            // INVISIBLE rather than GONE keeps the logo's space in the layout.
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Fills the views that AppInstallAdHolder registered. getIcon() must return non-null, or
     * getDrawable throws NullPointerException; price, store and rating may each be missing.
     */
    private void bindAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
                                  NativeAppInstallAdView adView) {
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // Price, store and rating are hidden when the ad has none.
        if (nativeAppInstallAd.getPrice() == null) {
            // As with the logo, INVISIBLE keeps a missing asset's space in the layout.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Footer row showing a loading indicator.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up by R.id.footer in the loading layout; onBindViewHolder shows it on each bind.
         */
        private final AVLoadingIndicatorView footerIndicator;

        LoadingViewHolder(View v) {
            super(v);
            footerIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.footer);

        }
    }

    /**
     * A plain container; onBindViewHolder swaps its child for the row's ad view on each bind.
     */
    public class NativeExpressViewHolder extends RecyclerView.ViewHolder {

        NativeExpressViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {

        BannerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Does nothing for an index past the end. Throws if the row at index is not an AdItem whose
     * bannerAd is an AdView. A failed load is only logged, and the row stays in the list.
     */
    private void loadBannerAd(final int index) {

        if (index >= items.size()) {
            return;
        }

        AdItem item = (AdItem) items.get(index);
        // bannerAd is assigned to an AdView below, so this test fails only when bannerAd is null.
        if (!(item.bannerAd instanceof AdView)) {
            throw new ClassCastException(
                    "Expected item at index " + index + " to be a banner ad ad.");
        }
        AdView adView = item.bannerAd;

        // The listener is set before loadAd so that the outcome of that request reaches it;
        // onAdLoaded only defers to super.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("MainActivity", "The previous banner ad failed to load. Attempting to"
                        + " load the next banner ad in the items list.");
            }
        });

        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Adds a banner row when ads are on and the current row count, counting the footer and earlier
     * banners, is a multiple of MainActivity.resultLimit. resultLimit must be nonzero, or the %
     * throws ArithmeticException. A size of 0 qualifies, so an empty list starts with a banner.
     */
    private void insertBannerAd() {
        if (!adsEnabled) {
            return;
        }

        if (items.size() % MainActivity.resultLimit == 0) {
            // The AdView is sized MEDIUM_RECTANGLE and gets the list banner unit id from
            // AppConfig; loading starts right after the row is appended, at its new last index.
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(AppConfig.getInstance(context).getListBannerAdUnitId());
            items.add((Data) new AdItem(adView));

            // Load the banner ad.
            loadBannerAd(items.size() - 1);
        }
    }


}
