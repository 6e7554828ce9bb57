/*
 * Backs an AbsListView whose rows mix download tasks with native app-install and content ads, and
 * drives those downloads through the mathe.asdlibs DownloadManager. The constructor sets up the
 * manager, loads every stored DownloadTask into items (requesting ads after each one) and builds
 * positionById. For each download row, buildView registers the task in activeTasks and sets the
 * row's ViewHolder as the task's tag; the shared downloadListener later finds that holder through
 * the tag and re-binds the row as the manager reports connect, progress, pause, error and
 * completion. New downloads come from addDownload directly, or from parseUrl, whose VideoLoader
 * result reaches onSourceLoaded as a format picker that calls addDownload. User actions and
 * download completion also step SharedPreferences counters that decide when a rewarded or
 * interstitial ad is shown.
 */
package com.belberen.videovaiokplayer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.format.Formatter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Jalvotec.Playersuper.MediaItem;
import com.Jalvotec.Playersuper.StreamInfo;
import com.Jalvotec.Playersuper.VideoLoader;
import com.bumptech.glide.Glide;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.belberen.videovaiokplayer.MainActivity;
import com.belberen.videovaiokplayer.MyActivity;
import com.belberen.videovaiokplayer.R;
import com.belberen.videovaiokplayer.config.AppConfig;
import com.belberen.videovaiokplayer.popupmanger.PlayerPopupLauncher;
import com.belberen.videovaiokplayer.rating.RatePrompt;
import com.belberen.videovaiokplayer.ui.ImageViewLonger;
import mathe.asdlibs.DownloadManager;
import mathe.asdlibs.storage.files.SegmentFiles;
import mathe.asdlibs.events.listeners.ProgressListener;
import mathe.asdlibs.database.entities.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for one list that mixes DownloadTask rows with native app-install and content ads. It
 * also receives VideoLoader results and offers them for download.
 */
public class DownloadAdapter extends BaseAdapter implements View.OnClickListener,
        VideoLoader.SourceListener {

    private final static String downloadPath = Environment.getExternalStorageDirectory()
            .getPath() + "/download/";
    private static final Replacement hashEscape = new Replacement("#", "%23");
    private static final Replacement spaceEscape = new Replacement("+", "%20");
    private static final Replacement[] escapes = new Replacement[]{spaceEscape, hashEscape,
            new Replacement("/", "%2F"), new Replacement("?", "%3F"),
            new Replacement("%", "%25"), new Replacement("&", "%26"),
            new Replacement("=", "%3D")};
    /**
     * Static so the static showAd methods and the instance ad methods can share it, and so each
     * anonymous AdListener can reach it; every ad path assigns a new InterstitialAd here, loads
     * it, and shows the field's instance in onAdLoaded.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Maps a DownloadTask id to that task's index in items. rebuildPositionMap swaps in a whole
     * new map, and ads inserted later shift indexes without a rebuild, so entries match items as
     * of the last rebuild.
     */
    public HashMap<Integer, Integer> positionById = new HashMap<Integer, Integer>();
    /**
     * Index in items where the next native ad is inserted. It starts at 0, so the first ad lands
     * at the top; with a cacheLimit of 4 the following ad goes to index 5, then 10.
     */
    public int adOffset = 0;
    DownloadManager downloadManager;
    AbsListView listView;
    /**
     * Bound to the main looper, so onSourceLoaded can post its dialog here from whichever thread
     * VideoLoader calls back on.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Folder for PNG thumbnails: createThumbnail writes each file under the decimal hashCode of
     * the task name, and bindTask reads the same file back through decodeThumbnail for saved
     * tasks.
     */
    String privateDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/.private";
    /**
     * Rows in display order, mixing DownloadTask objects with NativeAppInstallAd and
     * NativeContentAd objects; getItemViewType tells them apart with instanceof. Ads are inserted
     * from AdLoader callbacks, so every task after an insertion moves down by one.
     */
    private List<Object> items;
    private LayoutInflater inflater;
    private Context context;
    private int loadedCount = 1;
    private List<MediaItem> formats;
    private Handler notifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }

    };
    /**
     * One listener shared by every task this adapter creates or resumes. Each callback maps the
     * task to its row through findHolder and stops when no matching row is bound, so recycled or
     * off-screen rows are left alone; callbacks that end activity also drop the task from
     * activeTasks.
     */
    private ProgressListener downloadListener = new ProgressListener() {

        // The task's tag is the ViewHolder set by bindTaskHolder. Because rows are recycled, that
        // holder may now show another task: a holder tagged on task 7 and later rebound to task 9
        // has taskId 9, so a late event for task 7 returns null here.
        private ViewHolder findHolder(DownloadTask task) {
            ViewHolder holder = (ViewHolder)task.getTag();
            if (holder == null || holder.taskId != task.getDownloadId()) {
                return null;
            }
            return holder;
        }

        @Override
        public void onConnected(DownloadTask task, long downloadedBytes, long totalBytes) {
            ViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            // Re-binds with the sizes reported on connect and a speed of 0; the status text on the
            // next line then overwrites whatever bindTask wrote to messageText, so this order
            // matters.
            holder.updateProgressWithSpeed(task, 1, downloadedBytes,
                    totalBytes, 0);
            holder.messageText.setText(R.string.tasks_manager_demo_status_connected);
        }

        @Override
        public void onDownloadFinished(DownloadTask task, long downloadedBytes, long totalBytes) {
            ViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            // With status 4 updateTaskState skips the thumbnail and duration work and only
            // re-binds the row.
            holder.updateTaskState(task, 4);
            removeActiveTask(task.getDownloadId());
        }

        @Override
        public void onPaused(DownloadTask task, long downloadedBytes, long totalBytes) {
            ViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            // The paused text is set after the re-bind so it replaces the message bindTask chose
            // for the stored state.
            holder.updateProgress(task, 3, downloadedBytes, totalBytes);
            holder.messageText.setText(R.string.tasks_manager_demo_status_paused);
            removeActiveTask(task.getDownloadId());
        }

        @Override
        public void onProgress(DownloadTask task, int current, double percent, long downloadedBytes,
                int speed) {
            ViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            // Progress arriving once the task state is 3 is ignored, keeping the paused text from
            // onPaused; otherwise the row re-binds with the task's total size and the reported
            // speed.
            if (task.state == 3) {} else {
                holder.updateProgressWithSpeed(task, 2,
                        downloadedBytes, task.size, speed);
            }
        }

        @Override
        public void onError(DownloadTask task, Exception e) {
            ViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }

            // The error callback carries no byte counts, so the task's own downloaded count and
            // size feed the re-bind.
            holder.updateProgress(task, 6,
                    task.getDownloaded(), task.size);
            removeActiveTask(task.getDownloadId());
        }

        @Override
        public void onDownloadCompleted(DownloadTask task) {
            ViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            showAdIfReady();
            // Status 5 makes updateTaskState save a thumbnail, set the task state to 5 and read
            // the duration before the row is re-bound, so the saved-state layout finds both ready.
            holder.updateTaskState(task, 5);
            removeActiveTask(task.getDownloadId());
            // Let the media scanner pick up the finished file
            File file = new File(task.saveDirectory + "/" + task.name);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }

        // Both end callbacks re-bind with status 4 and drop the task from activeTasks, matching
        // what onDownloadFinished does.
        @Override
        public void onTaskEnded(DownloadTask task) {
            ViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            holder.refreshTask(task, 4);
            removeActiveTask(task.getDownloadId());
        }

        @Override
        public void onTaskFinished(DownloadTask task) {
            ViewHolder holder = findHolder(task);
            if (holder == null) {
                return;
            }
            holder.refreshTask(task, 4);
            removeActiveTask(task.getDownloadId());
        }
    };
    /**
     * Tasks that may receive a ViewHolder tag, keyed by download id. buildView and the resume path
     * add entries, and the listener's end callbacks remove them.
     */
    private SparseArray<DownloadTask> activeTasks = new SparseArray<DownloadTask>();

    /**
     * The manager must exist before stored tasks are read, so initDownloadManager runs first.
     * Several click and ad paths cast the context passed in to Activity.
     */
    public DownloadAdapter(Context c, AbsListView lv) {
        context = c;
        listView = lv;
        inflater = LayoutInflater.from(c);
        items = new ArrayList<Object>();
        initDownloadManager();

        // loadItems also assigns the items field itself and requests native ads as each stored
        // task is appended; the position map is then built from the finished list.
        items = loadItems(downloadManager.database.getAll());
        rebuildPositionMap(items);
    }

    /**
     * Decodes a saved thumbnail downsampled by a power of two. A bounds-only pass reads the size,
     * then the loop halves both sides while each half stays at least 230, doubling the sample size
     * each time: 1920x1080 stops at scale 4, about 480x270. Returns null when the file is missing,
     * unreadable or not an image.
     */
    private Bitmap decodeThumbnail(File downloadFile) {
        try {
            final int THUMBNAIL_SIZE = 230;

            FileInputStream fis = new FileInputStream(downloadFile);
            int width_tmp, height_tmp;
            int scale = 1;

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Only the dimensions are decoded here, so no pixel memory is allocated; the read
            // consumes the stream, which is why a second FileInputStream is opened for the real
            // decode.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            width_tmp = o.outWidth;
            height_tmp = o.outHeight;
            while (true) {
                if (width_tmp / 2 < THUMBNAIL_SIZE || height_tmp / 2 < THUMBNAIL_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(downloadFile);
            Bitmap b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();

            return b;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows a rewarded video or an interstitial when AppConfig allows it for the "countadss" value
     * in the "rate_app" preferences, which defaults to 1. The context must be an Activity for the
     * interstitial cast. Apart from the page 2 return, each call adds one to the counter exactly
     * once, in the rewarded branch or in the block at the end.
     */
    public static void showAd(Context c, final int page) {
        SharedPreferences prefs = c.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (AppConfig.getInstance(c).shouldShowAd(prefs.getLong("countadss", 1))) {
            // Page 2 with rating prompts disabled returns before the counter is touched, so that
            // call leaves it unchanged.
            if (!RatePrompt.isRateEnabled(c) && page == 2) {
                return;
            }
            if (AppConfig.getInstance(c).shouldShowVideoAd(prefs.getLong("countadss", 1))) {
                // If the first check on mRewardedVideoAd fails, a load is started and the check is
                // repeated. Only a passing second check takes the early-return branch, which bumps
                // the counter once.
                if (!MainActivity.mRewardedVideoAd.isLoaded()) {
                    MainActivity.loadRewardedAd();
                }

                if (MainActivity.mRewardedVideoAd.isLoaded()) {
                    MainActivity.mRewardedVideoAd.show();
                    long value = prefs.getLong("countadss", 1);
                    editor.putLong("countadss", value + 1).commit();
                    return;
                }
            }
            // The interstitial is shown from onAdLoaded, so it appears only once the network load
            // completes, possibly well after this method has returned.
            interstitialAd = new InterstitialAd((Activity)c);
            interstitialAd.setAdUnitId(AppConfig.getInstance(c).getInterstitialAdUnitId());
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                }

            });

        }
        {
            // This bare block is not part of the if above, so it runs both after an interstitial
            // request and when AppConfig refused; the counter moves even when no ad is shown.
            long value = prefs.getLong("countadss", 1);
            editor.putLong("countadss", value + 1).commit();
        }

    }

    /**
     * Copies the ad's assets into the child views registered on adView. Icon, headline, body and
     * call to action are always set; price, store and star rating are optional and are hidden with
     * INVISIBLE, which keeps their layout space.
     */
    private void populateInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        ((ImageView)adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon()
                .getDrawable());
        ((TextView)adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView)adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button)adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView)adView.getPriceView()).setText(nativeAppInstallAd
                    .getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView)adView.getStoreView()).setText(nativeAppInstallAd
                    .getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar)adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Fills a content-ad view: text assets always, the first image when the ad has any, and the
     * logo only when present. With an empty image list the image view is not changed.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {

        ((TextView)adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView)adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView)adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView)adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo is optional and has to be checked.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView)adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Wires the row's four click targets, then fills the row from the task record re-read from
     * downloadManager.database, choosing the layout by that record's state. The counts passed in
     * are read only in some states: -1 shows totalBytes, 1 shows totalBytes and speed, 2 uses all
     * three. buildView passes zeros; listener callbacks pass real numbers.
     */
    private void bindTask(final DownloadTask task, final int status,
            ViewHolder holder, long downloadedBytes,
            final long totalBytes, int speed) {

        // The card's tag is the holder, not the task, so a click looks up the task at
        // holder.position when it happens and follows the row after it is recycled for another
        // position.
        holder.cardView.setTag(holder);
        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                ViewHolder holder = (ViewHolder)v.getTag();
                DownloadTask task = (DownloadTask)getItem(holder.position);

                File file = new File(task.saveDirectory, task.name);

                // The path is saveDirectory joined with the task name, the same location
                // extractDuration and the completion broadcast use.
                new PlayerPopupLauncher(context, file.getPath(), task.name, 0);

                showAdIfReady();
            }

        });
        // Share and remove keep the task object itself as the tag, so each click acts on the task
        // this row was last bound to.
        holder.shareButton.setTag(task);
        holder.shareButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override public void onClick(View v) {
                DownloadTask task = (DownloadTask)v.getTag();
                task.share(v.getContext(), task);
                showAdIfReady();
            }
        });
        holder.removeButton.setTag(task);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final DownloadTask task = (DownloadTask)v.getTag();
                // When the Activity is finishing, context is switched to MainActivity.appContext
                // for the rest of this adapter's life, not only for this dialog.
                if (((Activity)context).isFinishing()) {
                    context = MainActivity.appContext;
                }
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Three-button confirmation: the positive button removes the task from the
                        // manager, from items and from the position map, then refreshes; the
                        // negative button does the same and also deletes the file through
                        // SegmentFiles; the neutral button changes nothing.
                        new AlertDialog.Builder(context)
                                .setMessage(R.string.delete)
                                .setPositiveButton(R.string.yesfrom,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                downloadManager.remove(task.getDownloadId(), true);
                                                items.remove(task);
                                                // The task leaves items before the rebuild, so the
                                                // new map no longer holds it and later indexes shift
                                                // down.
                                                removePosition(task.id);
                                                ((Activity)context)
                                                        .runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                notifyDataSetChanged();
                                                            }
                                                        });
                                            }
                                        })
                                .setNeutralButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        })
                                .setNegativeButton(R.string.nofrom,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                downloadManager.remove(task.getDownloadId(),
                                                        true);
                                                items.remove(task);
                                                removePosition(task.id);
                                                notifyDataSetChanged();
                                                SegmentFiles
                                                        .deleteFile(task.saveDirectory,
                                                                task.name);
                                            }
                                        })
                                .show();
                    }
                });

            }
        });
        // The action icon carries the holder so the click reads the current taskId and re-reads
        // that task's state from the database instead of trusting a captured object.
        holder.clickImage.setTag(holder);
        holder.clickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder)v.getTag();
                final DownloadTask task = downloadManager.database.find(holder.taskId);
                // Any state other than 3 and 5 offers to pause; state 3 resumes the download and
                // state 5 opens the saved file.
                if (task.state != 3
                        && task.state != 5) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // A finishing Activity cannot host the dialog, so both the builder and
                            // context switch to MainActivity.appContext, and the strings below
                            // come from it.
                            if (((Activity)context).isFinishing()) {
                                context = MainActivity.appContext;
                                builder = new AlertDialog.Builder(MainActivity.appContext);
                            }
                            builder
                                    .setMessage(context.getResources().getString(R.string.pause))
                                    .setPositiveButton(
                                            context.getResources()
                                                    .getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                        int id) {
                                                    downloadManager.pause(task.getDownloadId());
                                                    showAdIfReady();
                                                }
                                            })
                                    .setNegativeButton(
                                            context.getResources()
                                                    .getString(R.string.No),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                        int id) {
                                                }
                                            })
                                    .show();
                        }
                    });

                } else {
                    if (task.state
                            == 3) {
                        downloadManager.pause(task.getDownloadId());
                        try {
                            // resume returns the task that will report progress; registering it in
                            // activeTasks and binding the holder sets this holder as its tag,
                            // which is how downloadListener finds this row.
                            DownloadTask resumedTask = downloadManager
                                    .resume(holder.taskId, downloadListener);
                            addActiveTask(resumedTask);
                            bindTaskHolder(holder.taskId, holder);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (task.state
                            == 5) {
                        File file = new File(task.saveDirectory , task.name);
                        final Intent i = new Intent(Intent.ACTION_VIEW);
                        // getUriForFile throws IllegalArgumentException unless a FileProvider is
                        // declared with the authority packageName + ".files". The read grant lets
                        // the receiving app open the content URI.
                        i.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".files", file), "video/mp4").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        showAdIfReady();
                        context.startActivity(i);
                    }
                }
            }
        });
        // The switch below reads this freshly loaded record, so the row reflects the state stored
        // in the database, whichever listener call triggered the bind.
        DownloadTask storedTask = downloadManager.database.find(task.getDownloadId());
        // -1: waiting for file info, 1: ready, 2: downloading, 3: paused, 4: finished, 5: saved
        switch (storedTask.state) {
            // While file information is fetched the bar spins indeterminately; when bound from
            // buildView totalBytes is 0, so the size reads zero until a listener callback supplies
            // real sizes.
            case -1:
                holder.clickImage.setImageResource(R.drawable.ic_av_pause_light);
                holder.titleText.setText(storedTask.name);
                holder.messageText.setText("Get Information File");
                holder.progressBar.setIndeterminate(true);
                holder.sizeText.setText(Formatter.formatFileSize(context, totalBytes));
                holder.speedText.setText("0");
                holder.durationText.setText("");
                holder.percentText.setText(String.valueOf(storedTask.percent) + "%");
                break;
            case 4:
                holder.clickImage.setImageResource(R.drawable.ic_av_pause_light);
                holder.titleText.setText(storedTask.name);
                holder.messageText.setText("Download Finished...");
                holder.progressBar.setIndeterminate(true);
                holder.progressBar.setProgress(storedTask.percent);
                holder.percentText.setText("100 %");
                break;
            // Paused rows show the play icon on the action image and take their size from
            // downloadManager.getDownloadedSize rather than from the arguments.
            case 3:
                holder.clickImage.setImageResource(R.drawable.ic_av_play_light);
                holder.sizeText.setText(
                        Formatter.formatFileSize(context, downloadManager
                                .getDownloadedSize(storedTask.getDownloadId())));
                holder.titleText.setText(storedTask.name);
                holder.durationText.setText("");
                holder.messageText.setText("Download Paused...");
                holder.progressBar.setMax(100);
                holder.thumbnail.setScaleType(ScaleType.CENTER_CROP);
                Glide.with(context).load(storedTask.image).centerCrop().into(holder.thumbnail);
                holder.messageText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setIndeterminate(true);
                holder.progressBar.setProgress(storedTask.percent);
                holder.percentText.setText(String.valueOf(storedTask.percent));
                break;
            // Percent is downloadedBytes / totalBytes * 100 in float, truncated: 25,000,000 of
            // 100,000,000 bytes gives 25. When both are 0, as from buildView, 0/0f is NaN and the
            // int cast yields 0, so the row shows 0% until the next progress event.
            case 2:
                holder.clickImage.setImageResource(R.drawable.ic_av_pause_light);
                holder.thumbnail.setScaleType(ScaleType.CENTER_CROP);
                Glide.with(context).load(storedTask.image).centerCrop().into(holder.thumbnail);
                holder.titleText.setText(storedTask.name);
                holder.sizeText.setText(
                        Formatter.formatFileSize(context, downloadedBytes));
                holder.speedText.setText(speed + "");
                holder.messageText.setText("Donwloading " + (int)((downloadedBytes / (float)totalBytes) * 100)
                        + " % , Speed " + speed
                        + " Kb/s");
                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setProgress((int)((downloadedBytes / (float)totalBytes) * 100));
                holder.percentText
                        .setText(String.valueOf(((int)((downloadedBytes / (float)totalBytes) * 100))) + "%");
                holder.progressBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.clickImage.setImageResource(R.drawable.ic_av_pause_light);
                holder.titleText.setText(storedTask.name);
                holder.messageText.setText("Download Ready ...");
                holder.durationText.setText("");
                holder.sizeText.setText(Formatter.formatFileSize(context, totalBytes));
                holder.speedText.setText(speed + "");
                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setProgress(storedTask.percent);
                holder.thumbnail.setScaleType(ScaleType.CENTER_CROP);
                Glide.with(context).load(storedTask.image).centerCrop().into(holder.thumbnail);
                holder.percentText
                        .setText(String.valueOf(storedTask.percent) + "%");

                break;
            // Saved rows hide the bar and look for a thumbnail in three places: the bitmap cached
            // on the record, then the PNG in privateDir named by the name's hash, then the task's
            // image URL through Glide.
            case 5:
                holder.clickImage.setImageResource(R.drawable.ic_launch_blue_400_36dp);
                holder.sizeText.setText(
                        Formatter.formatFileSize(context, storedTask.size));
                holder.speedText.setText(storedTask.getSpeed()
                        + "");
                holder.titleText.setText(storedTask.name);
                holder.messageText
                        .setText("saved to " + storedTask.saveDirectory);
                holder.progressBar.setMax(100);
                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.setProgress(storedTask.percent);
                holder.percentText.setText("100%");
                if (storedTask.bitmap == null) {
                    storedTask.bitmap = decodeThumbnail(
                            new File(privateDir, "" + storedTask.name.hashCode()));
                }
                if (storedTask.bitmap != null) {
                    holder.thumbnail.setScaleType(ScaleType.CENTER_CROP);
                    holder.thumbnail.setImageBitmap(storedTask.bitmap);
                } else {
                    holder.thumbnail.setScaleType(ScaleType.CENTER_CROP);
                    Glide.with(context).load(storedTask.image).centerCrop().into(holder.thumbnail);
                }
                // The extension field holds the formatted duration here. When it is empty,
                // extractDuration fills and stores it, but this bind does not display it; a stored
                // value of "mp4" hides the duration view, and any other value is shown.
                if (storedTask.extension.equals("")) {
                    storedTask.extension = extractDuration(storedTask);
                } else {
                    if (storedTask.extension.equals("mp4")) {
                        holder.durationText.setVisibility(View.GONE);
                    }
                    holder.durationText.setText(storedTask.extension);
                }
                break;
            default:
                break;
        }

    }

    public static void showAdOnDownload(Context c, final int page) {
        SharedPreferences prefs = c.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Same flow as showAd, but gated by shouldShowAdOnPlay. It shares the same "countadss"
        // counter.
        if (AppConfig.getInstance(c).shouldShowAdOnPlay(prefs.getLong("countadss", 1))) {
            // As in showAd, page 2 with rating prompts disabled returns before the counter is
            // touched.
            if (!RatePrompt.isRateEnabled(c) && page == 2) {
                return;
            }
            if (AppConfig.getInstance(c).shouldShowVideoAd(prefs.getLong("countadss", 1))) {
                if (!MainActivity.mRewardedVideoAd.isLoaded()) {
                    MainActivity.loadRewardedAd();
                }

                if (MainActivity.mRewardedVideoAd.isLoaded()) {
                    MainActivity.mRewardedVideoAd.show();
                    long value = prefs.getLong("countadss", 1);
                    editor.putLong("countadss", value + 1).commit();
                    return;
                }
            }
            interstitialAd = new InterstitialAd((Activity)c);
            interstitialAd.setAdUnitId(AppConfig.getInstance(c).getInterstitialAdUnitId());
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                }

            });
        }
        {
            // Runs whatever the gate decided, so each call past the page check adds one to
            // "countadss" exactly once.
            long value = prefs.getLong("countadss", 1);
            editor.putLong("countadss", value + 1).commit();
        }

    }

    /**
     * Requests one native ad when the item count, ads included, is a multiple of the spacing. It
     * runs after each task is appended by loadItems and addDownload; because loaded ads also
     * count, an ad arriving between calls shifts which later counts trigger a request.
     */
    private void loadNativeAds() {
        boolean v2 = false;
        boolean rateEnabled;
        try {
            // A string resource equal to "1" turns on the cache-limit path. Any exception while
            // reading the flags leaves rateEnabled false.
            v2 = context.getResources().getString(R.string.hello_world).equals("1");
            rateEnabled = RatePrompt.isRateEnabled(context);
        } catch (Exception e) {
            rateEnabled = false;
        }

        if (v2 || rateEnabled) {
            AppConfig.getInstance(context).isNativeAdsStopped();
        }
        int adSpacing;
        int cacheType = (v2 || rateEnabled) ? 1 : 0;
        if (cacheType != 0) {
            adSpacing = MainActivity.cacheLimit;
        } else {
            adSpacing = MainActivity.resultLimit;
        }
        // A new ad is requested only when the item count is a multiple of adSpacing. With
        // adSpacing 5, requests happen at sizes 0, 5, 10 and so on. adSpacing must not be 0, or
        // the modulo throws ArithmeticException.
        if (!AppConfig.getInstance(context)
                .isNativeAdsStopped()
                && items.size() % adSpacing == 0) {
            new NativeExpressAdView(context);
            // The loader uses the downloads native ad unit from AppConfig and accepts either ad
            // format; whichever loads is inserted into items by its callback, which also refreshes
            // the list.
            new AdLoader.Builder(context, AppConfig.getInstance(context)
                    .getDownloadsNativeAdUnitId())
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                            // An adOffset past the end of items makes the indexed add throw
                            // IndexOutOfBoundsException, which is caught so the ad is appended
                            // instead.
                            try {
                                items.add(adOffset, appInstallAd);
                            } catch (Exception e) {
                                items.add(appInstallAd);
                            }
                            // Ads of type NativeAppInstallAd move the next insertion point forward by
                            // MyActivity.cacheLimit + 1, and ads of type NativeContentAd by
                            // MainActivity.cacheLimit + 1. Every insertion shifts the positions of
                            // the rows after it.
                            adOffset += MyActivity.cacheLimit + 1;
                            notifyDataSetChanged();
                        }
                    })

                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd contentAd) {
                            // Show the ad.
                            try {
                                items.add(adOffset, contentAd);
                            } catch (Exception e) {
                                items.add(contentAd);
                            }
                            adOffset += MainActivity.cacheLimit + 1;
                            notifyDataSetChanged();
                        }
                    })
                    .withAdListener(new AdListener() {
                        // A failed load is only logged; the next request waits for a later call
                        // that finds the count on a multiple of the spacing.
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.e("MainActivity",
                                    "The previous native ad failed to load. Attempting to"
                                            + " load another.");
                        }
                    })
                    .build()
                    .loadAd(new AdRequest.Builder().build());

        }

    }

    /**
     * Ad rows reuse convertView only when its tag is the matching ad holder and otherwise inflate
     * a fresh layout. Download rows reuse or build a ViewHolder, register the task and tag it with
     * the holder so downloadListener can update this row, then bind with zero counts, leaving live
     * numbers to later listener calls.
     */
    public View buildView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1 || (convertView != null && convertView
                .getTag() instanceof AppInstallHolder)) {
            if (convertView != null && !(convertView.getTag() instanceof AppInstallHolder)) {
                convertView = null;
            }

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ad_app_install, parent, false);
                convertView.setTag(new AppInstallHolder(convertView));
            }

            populateInstallAd((NativeAppInstallAd)getItem(position),
                    ((AppInstallHolder)convertView.getTag()).adView);
        } else if (getItemViewType(position) == 2 || (convertView != null && convertView
                .getTag() instanceof ContentAdHolder)) {
            if (convertView != null && !(convertView.getTag() instanceof ContentAdHolder)) {
                convertView = null;
            }
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ad_content, parent, false);
                convertView.setTag(new ContentAdHolder(convertView));
            }
            populateContentAd((NativeContentAd)getItem(position),
                    ((ContentAdHolder)convertView.getTag()).adView);
        } else {
            DownloadTask task = (DownloadTask)getItem(position);
            final ViewHolder holder;
            // No recycled row is available, so the cell layout is inflated and its views are
            // looked up once and cached in the holder, which becomes the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell, parent, false);

                holder = new ViewHolder();
                holder.cardView = (CardView)convertView.findViewById(R.id.card_view);
                holder.thumbnail = (ImageViewLonger)convertView.findViewById(R.id.image_view);
                holder.durationText = (TextView)convertView.findViewById(R.id.duration);
                holder.titleText = (TextView)convertView.findViewById(R.id.title);
                holder.speedText = (TextView)convertView.findViewById(R.id.speed);
                holder.sizeText = (TextView)convertView.findViewById(R.id.size);
                holder.removeButton = (ImageView)convertView.findViewById(R.id.remove);
                holder.clickImage = (ImageView)convertView.findViewById(R.id.Img_clic);
                holder.shareButton = (ImageView)convertView.findViewById(R.id.share);
                holder.percentText = (TextView)convertView.findViewById(R.id.percent);
                holder.messageText = (TextView)convertView.findViewById(R.id.message);
                holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progress_bar);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // addActiveTask has to come before bindTaskHolder, which only tags tasks it finds in
            // activeTasks.
            addActiveTask(task);
            holder.setPosition(task.getDownloadId(), position);
            holder.position = position;
            bindTaskHolder(holder.taskId, holder);

            if (task != null) {
                int status = getTaskStatus(task.getDownloadId());
                bindTask(task, status, holder, 0, 0, 0);
            }
        }

        return convertView;
    }

    Boolean isDownloadItem(int position) {
        return items.get(position) instanceof DownloadTask;
    }

    /**
     * Takes the list as an argument so rebuildPositionMap can test the list it was handed rather
     * than the field.
     */
    Boolean isDownloadAt(List<Object> items, int position) {
        return items.get(position) instanceof DownloadTask;
    }

    /**
     * Reads the duration in milliseconds from the saved file, formats it with formatDuration,
     * stores it in the task's extension field and persists the task. Any failure, such as a
     * missing file or absent metadata, is swallowed, and the field keeps and returns its earlier
     * value.
     */
    String extractDuration(DownloadTask task) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(task.saveDirectory + "/" + task.name);
            String extension = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Integer.parseInt(extension);
            task.extension = formatDuration(duration);
            downloadManager.database.update(task);

        } catch (Exception ex) {
        } finally {
            // release sits in finally so the retriever is freed whether or not extraction worked;
            // the catch covers the IOException that release declares on newer API levels.
            try { retriever.release(); } catch (IOException e) { }
        }
        return task.extension;

    }

    /**
     * Creates the manager and initializes it with the chunk folder name, the public downloads
     * directory name and 12, then calls the onDataReady hook.
     */
    public void initDownloadManager() {

        downloadManager = new DownloadManager(context);
        downloadManager.init("downloadManagerThunder/.chuncks",
                Environment.DIRECTORY_DOWNLOADS + "/", 12);
        onDataReady();
    }

    void onDataReady() {
    }

    /**
     * Sets the holder as the tag of the task registered under taskId, which is what findHolder
     * later reads. Ids missing from activeTasks are ignored.
     */
    public void bindTaskHolder(int taskId, ViewHolder holder) {
        DownloadTask task = activeTasks.get(taskId);
        if (task == null) {
            return;
        }
        task.setTag(holder);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so a row's id changes whenever an ad is inserted above it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Callers remove the task from items first; the rebuild then recomputes every index from the
     * shortened list.
     */
    void removePosition(long taskId) {
        positionById.remove(positionById.get((int)taskId));
        rebuildPositionMap(items);
    }

    /**
     * Creates, persists and starts a download and appends it to items. The first argument builds
     * the file name and the second goes to create alongside it; onSourceLoaded passes a label such
     * as Title_360p first and the media URL second, so with a format of mp4 the file becomes
     * Title_360p.mp4.
     */
    public void addDownload(String url, String name, int priority, boolean resume, String lang,
            boolean reset, String image) {

        String domain = "";

        // Both sides are the same interned empty literal, so this test holds and domain always
        // takes lang, which then serves as the extension for non-URL names.
        if (domain == "") {
            domain = lang;
        }

        String filename = buildFileName(url, domain, name);

        final DownloadTask task = downloadManager
                .create(filename, name, false, true, domain, downloadListener);

        // The image URL is stored and persisted before the row is bound, so bindTask can load it
        // with Glide from the re-read record.
        task.image = image;
        downloadManager.database.update(task);
        // The task is appended before loadNativeAds so the spacing check counts it.
        items.add(task);
        loadNativeAds();
        try {
            // A start failure is only logged; the task stays in items and in the database.
            downloadManager.start(task);

        } catch (IOException e) {
            e.printStackTrace();
        }
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

        notifyDataSetChanged();

    }

    /**
     * Wraps the URL in a StreamInfo with name as the title and name plus .mp4 as the quality, and
     * starts a VideoLoader with this adapter as its listener; the formats it finds arrive in
     * onSourceLoaded.
     */
    public void parseUrl(String url, final String name, final String domain) {
        final StreamInfo streamInfo = new StreamInfo();
        streamInfo.setTitle(name);
        streamInfo.setQuality(name + ".mp4");
        streamInfo.setType("");
        streamInfo.setUrl("Playing");
        streamInfo.setSignature(url);
        streamInfo.setFormat("0;0");

        VideoLoader loader = new VideoLoader(context, streamInfo, "mp4", 360, this);
        if (((Activity)context).isFinishing()) {
            context = MainActivity.appContext;
        }
        loader.load();

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Indexes only DownloadTask entries: for items [task id 4, ad, task id 9] the map becomes {4:
     * 0, 9: 2}.
     */
    void rebuildPositionMap(List<Object> items) {
        positionById = new HashMap<Integer, Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (isDownloadAt(items, i)) {
                positionById.put(((DownloadTask)items.get(i)).id, i);
            }
        }
    }

    /**
     * Treats a string as a URL when the regex finds an optional scheme or www/ftp prefix,
     * dot-separated lowercase labels and an optional path or query. Matching is case-sensitive, so
     * clip.mp4 matches while Title_360p fails on its capital letter and underscore. If the pattern
     * cannot be compiled, URLUtil.isValidUrl decides.
     */
    boolean isUrl(String name) {
        final String URL_REGEX =
                "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";

        try {
            com.google.code.regexp.Pattern p = com.google.code.regexp.Pattern.compile(URL_REGEX);
            if (p.matcher(name).find()) {
                System.out.println("String contains URL");
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return URLUtil.isValidUrl(name);
        }
    }

    public int getTaskStatus(int taskId) {
        return downloadManager.getStatus(taskId);

    }

    /**
     * Type 0 is a download row, 1 an app-install ad and 2 a content ad. Any other item returns -1,
     * the value AdapterView treats as a type that is never recycled.
     */
    @Override
    public int getItemViewType(int position) {
        if (isDownloadItem(position)) {

            return 0;
        } else if (items.get(position) instanceof NativeAppInstallAd) {

            return 1;
        } else if (items.get(position) instanceof NativeContentAd) {

            return 2;
        } else {

            return -1;
        }

    }

    /**
     * Grabs a MINI_KIND frame from the saved video, makes sure privateDir exists, and writes the
     * frame as PNG under the hash of the task name for decodeThumbnail to read later. PNG is
     * lossless, so the quality value 85 has no effect. The bitmap is returned even when the file
     * cannot be opened; when no frame was read, the file is created but left empty.
     */
    Bitmap createThumbnail(DownloadTask task) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(new File(task.saveDirectory + "/" + task.name).getAbsolutePath(),
                    MediaStore.Video.Thumbnails.MINI_KIND);
            File thumbnail = new File(privateDir);
            if (!thumbnail.exists()) {
                thumbnail.mkdirs();
            }
            thumbnail = new File(thumbnail, "" + task.name.hashCode());
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(thumbnail);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return bitmap;
            }
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
            }
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
    }

    /**
     * Turns milliseconds into MM:SS, or HH:MM:SS from one hour up, dropping partial seconds:
     * 3,725,000 ms is 3725 s, giving 01:02:05, and 125,000 ms gives 02:05.
     */
    public String formatDuration(long milliseconds) {
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", (long)Math.ceil(hours),
                    (long)Math.ceil(seconds % 3600 / 60), seconds % 60);
        } else {
            return String.format("%02d:%02d", (long)Math.ceil(seconds / 60),
                    seconds % 60);
        }

    }

    /**
     * A null url falls back to name. URL-like strings go through URLUtil.guessFileName; any other
     * string becomes the name itself with the extension appended. Characters other than letters,
     * digits, underscore, dot and hyphen become underscores, so My Clip! with extension mp4 gives
     * My_Clip_.mp4.
     */
    String buildFileName(String url, String extension, String name) {
        if (url == null) {
            url = name;
        }
        String fileName;
        if (isUrl(url)) {
            String cleanedUrl = url;
            fileName = URLUtil
                    .guessFileName(cleanedUrl, null, MimeTypeMap.getFileExtensionFromUrl(cleanedUrl));
            fileName = fileName.replaceAll("[^\\w.-]", "_");
        } else {
            fileName = url.replaceAll("[^\\w.-]", "_");
            fileName += "." + extension;
        }

        return fileName;
    }

    /**
     * Builds the initial list and also assigns it to the items field, because loadNativeAds reads
     * the field's size and ad callbacks insert into it. The spacing check runs before the first
     * task and after each one, seeing sizes 0 through n; ads load asynchronously into this same
     * list.
     */
    List<Object> loadItems(List<DownloadTask> tasks) {

        items = new ArrayList<Object>();
        loadNativeAds();
        for (int i = 0; i < tasks.size(); i++) {
            items.add(tasks.get(i));
            loadNativeAds();

        }

        return items;
    }


    /**
     * Same flow as showAd, but keyed on "countads" and without the page check.
     */
    public void showAdIfReady() {


        // Uses the adapter's own context, which must be an Activity for the interstitial cast, and
        // the "countads" counter, kept apart from the "countadss" counter of the static methods.
        Context c = context;
        SharedPreferences prefs = c.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (AppConfig.getInstance(c).shouldShowAd(prefs.getLong("countads", 1))) {
            if (AppConfig.getInstance(c).shouldShowVideoAd(prefs.getLong("countads", 1))) {
                if (!MainActivity.mRewardedVideoAd.isLoaded()) {
                    MainActivity.loadRewardedAd();
                }

                if (MainActivity.mRewardedVideoAd.isLoaded()) {
                    MainActivity.mRewardedVideoAd.show();
                    long value = prefs.getLong("countads", 1);
                    editor.putLong("countads", value + 1).commit();
                    return;
                }
            }
            interstitialAd = new InterstitialAd((Activity)c);
            interstitialAd.setAdUnitId(AppConfig.getInstance(c).getInterstitialAdUnitId());
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                }

            });
        }
        {
            // Runs whether or not AppConfig allowed an ad, so each call that does not return from
            // the rewarded branch adds one to "countads" here.
            long value = prefs.getLong("countads", 1);
            editor.putLong("countads", value + 1).commit();
        }
    }

    /**
     * Here AppConfig's two checks gate only the rewarded video: every call that does not show one
     * requests an interstitial, shown once it loads, and each call adds one to "countads" exactly
     * once.
     */
    public void showAdBetweenItems() {


        Context c = context;
        SharedPreferences prefs = c.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (AppConfig.getInstance(c).isFullAdAllowed(prefs.getLong("countads", 1))
                && AppConfig.getInstance(c).shouldShowVideoAd(prefs.getLong("countads", 1))) {
            if (!MainActivity.mRewardedVideoAd.isLoaded()) {
                MainActivity.loadRewardedAd();
            }

            if (MainActivity.mRewardedVideoAd.isLoaded()) {
                MainActivity.mRewardedVideoAd.show();
                long value = prefs.getLong("countads", 1);
                editor.putLong("countads", value + 1).commit();
                return;
            }
        }
        interstitialAd = new InterstitialAd((Activity)c);
        interstitialAd.setAdUnitId(AppConfig.getInstance(c).getInterstitialAdUnitId());
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }

            @Override
            public void onAdClosed() {
            }

        });

        {
            long value = prefs.getLong("countads", 1);
            editor.putLong("countads", value + 1).commit();
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    /**
     * AbsListView needs every type from getItemViewType below this count; 3 covers types 0 to 2.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Removing a task stops bindTaskHolder from tagging it; a tag already set on the task object
     * stays, so findHolder can still reach that row.
     */
    public void removeActiveTask(int taskId) {
        activeTasks.remove(taskId);
    }

    public void addActiveTask(DownloadTask task) {
        activeTasks.put(task.getDownloadId(), task);
    }

    /**
     * Caches one row's views with the id and list position of the task it shows. It serves as both
     * the row view's tag and the DownloadTask's tag, and its update methods route each listener
     * event into bindTask.
     */
    class ViewHolder {
        public int taskId;
        public int position;
        private CardView cardView;
        private ImageViewLonger thumbnail;
        private TextView durationText;
        private TextView titleText;
        private TextView speedText;
        private TextView sizeText;
        private ImageView removeButton;
        private ImageView clickImage;
        private ImageView shareButton;
        private TextView percentText;
        private TextView messageText;
        private ProgressBar progressBar;

        public void setPosition(int id, int p) {
            taskId = id;
            position = p;
        }

        /**
         * State 5 is set before extractDuration because that method persists the task with
         * database.update; on success the stored record that bindTask re-reads already holds the
         * saved state and duration.
         */
        public void updateTaskState(DownloadTask task, int newStatus) {
            if (newStatus == 5) {
                task.bitmap =  createThumbnail(task);
                task.state = 5;
                task.extension = extractDuration(task);
            }
            bindTask(task, newStatus, ViewHolder.this, 0, 0, 0);
        }

        /**
         * The update methods forward to bindTask with this holder and differ only in which counts
         * and speed they pass.
         */
        public void updateProgress(DownloadTask task, int status, long downloadedBytes,
                long totalBytes) {
            bindTask(task, status, ViewHolder.this, downloadedBytes, totalBytes, 0);
        }

        public void updateProgressWithSpeed(DownloadTask task, int status, long downloadedBytes,
                long totalBytes, int currentSpeed) {
            bindTask(task, status, ViewHolder.this, downloadedBytes, totalBytes, currentSpeed);
        }

        public void refreshTask(DownloadTask task, int status) {
            bindTask(task, status, ViewHolder.this, 0, 0, 0);
        }

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Called by VideoLoader with the formats found for the stream. The first item's url and
     * thumbnailUrl are copied into the StreamInfo, labels are collected, and a non-cancelable
     * picker is posted to the main thread; picking an entry calls addDownload for that format. An
     * empty list makes get(0) throw, which is caught and printed, so no dialog appears.
     */
    @Override
    public void onSourceLoaded(final List<MediaItem> mediaItems, final StreamInfo streaminfo) {
        try {
            formats = mediaItems;

            streaminfo.setType(mediaItems.get(0).url);
            streaminfo.setLength(mediaItems.get(0).thumbnailUrl);
            streaminfo.setUrl("Playing");
            final List<CharSequence> list = new ArrayList<CharSequence>();

            for (int i = 0; i < mediaItems.size(); i++) {
                list.add(mediaItems.get(i).getLabel());
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (((Activity)context).isFinishing()) {
                        context = MainActivity.appContext;
                    }
                    com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(context)
                            .theme(Theme.LIGHT).title("URL OF " + streaminfo.getTitle())
                            .items(list.toArray(new CharSequence[list.size()]))
                            .itemsCallback(new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(final com.afollestad.materialdialogs.MaterialDialog dialog, View view, final int which,
                                        CharSequence text) {
                                    // The dialog view's tag is the list built below, [mediaItems,
                                    // streaminfo], so index 1 is the StreamInfo and index 0 the
                                    // formats; the order of the two tags.add calls must match
                                    // these reads.
                                    final StreamInfo info = (StreamInfo)((ArrayList)dialog.getView()
                                            .getTag()).get(
                                            1);
                                    final List<MediaItem> formats = (List<MediaItem>)((ArrayList)dialog
                                            .getView().getTag())
                                            .get(0);
                                    ((Activity)context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The label is the title, an underscore, the height
                                            // and p, for example Title_360p; the chosen format
                                            // becomes the extension and its thumbnail URL the row
                                            // image.
                                            addDownload(info.getTitle() + "_" + formats.get(which).height + "p",
                                                    formats.get(which).url, 6, true,
                                                    formats.get(which).format, false,
                                                    formats.get(which).thumbnailUrl);
                                            notifyDataSetChanged();
                                        }
                                    });

                                }
                            })
                            .negativeText(android.R.string.cancel)
                            .build();
                    ArrayList<Object> tags = new ArrayList<Object>();

                    tags.add(mediaItems);
                    tags.add(streaminfo);

                    dialog.setCancelable(false);
                    dialog.getView().setTag(tags);
                    dialog.show();
                    showAdBetweenItems();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Immutable pair of a plain character and its percent-encoded form, such as # and %23 in
     * hashEscape.
     */
    private static class Replacement {
        public final String plain;
        public final String escaped;

        public Replacement(String plain, String escaped) {
            this.plain = plain;
            this.escaped = escaped;
        }
    }
}
