package com.belberen.videovaiokplayer;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.Jalvotec.Playersuper.PlayerActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.belberen.videovaiokplayer.model.VideoItem;
import com.belberen.videovaiokplayer.model.ItemInfo;
import com.belberen.videovaiokplayer.adapter.DownloadAdapter;
import com.belberen.videovaiokplayer.callback.VideoAction;
import com.belberen.videovaiokplayer.config.AppConfig;
import com.belberen.videovaiokplayer.config.RequestManager;
import com.belberen.videovaiokplayer.config.VimeoSearcher;
import com.belberen.videovaiokplayer.fragment.DetailFragment;
import com.belberen.videovaiokplayer.fragment.ItemFragment;
import com.belberen.videovaiokplayer.fragment.LocalFragment;
import com.belberen.videovaiokplayer.fragment.VideoListFragment;
import com.belberen.videovaiokplayer.fragment.YoutubeFragment;
import com.belberen.videovaiokplayer.popupmanger.CastLauncher;
import com.belberen.videovaiokplayer.popupmanger.PlayerPopupLauncher;
import com.belberen.videovaiokplayer.popupmanger.PopupState;
import com.belberen.videovaiokplayer.provider.MyProvider;
import com.belberen.videovaiokplayer.rating.PlayerSettings;
import com.belberen.videovaiokplayer.rating.RatePrompt;

/**
 * Hosts the tabbed search pager, the toolbar search view and the rewarded ad. The pager adapter
 * passes itself into every fragment's ItemInfo, so video actions from fragments arrive in
 * TabPagerAdapter.onVideoAction, not in the empty one here.
 */
public class MainActivity extends AppCompatActivity implements
        ViewPager.OnPageChangeListener , SearchView.OnQueryTextListener,SearchView.OnSuggestionListener, RewardedVideoAdListener, VideoAction {
    private static String[] storagePermissions=new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static boolean storagePermissionGranted = false;
    /**
     * setupViewPager replaces this with a 4- or 5-entry array. getCount and getPageTitle read
     * whichever array is current, so it must be set before the adapter is attached.
     */
    public static String[] tabTitles={"Youtube", "Dailymotion", "Vimeo","Downloads"};
    /**
     * Assigned in onCreate. loadRewardedAd and MyActivity read it and see null before the first
     * onCreate.
     */
    public static Context appContext;

    public Toolbar toolbar;
    private MenuItem searchMenuItem;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private String query=null;
    private SearchView searchView;

    /**
     * Both defaults are overwritten from AppConfig in onCreate.
     */
    public static int resultLimit=10;
    public static int cacheLimit=6;
    public static RewardedVideoAd mRewardedVideoAd;
    /**
     * A one-shot flag, set in onActivityResult and cleared by getItemPosition.
     */
    private boolean needsRefresh;

    /**
     * Needs onCreate to have run, because it dereferences mRewardedVideoAd and appContext.
     */
    public static void loadRewardedAd() {
        mRewardedVideoAd.loadAd(AppConfig.getInstance(appContext).getRewardedAdUnitId(),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onVideoAction(VideoItem videoItem, String action) {

    }

    public class TabPagerAdapter extends FragmentStatePagerAdapter implements VideoAction {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 is local media and position 3 is the video list. Position 4 exists only when
         * five titles are set. Positions 1 and 2 swap DetailFragment and YoutubeFragment on the
         * same isRateEnabled test that orders the titles in setupViewPager, so each fragment sits
         * under its own title. Every fragment is built with the current query.
         */
        @Override
        public Fragment getItem(int position) {
            if (position ==3)
                return VideoListFragment.newInstance(
                        new ItemInfo(query, VimeoSearcher.searchTag,"",this));

            else if(position==1) {
                if(!RatePrompt.isRateEnabled(getActivityContext()))
                   return DetailFragment.newInstance(new ItemInfo(query, VimeoSearcher.searchTag,"",this));
                else{
                    return YoutubeFragment.newInstance( new ItemInfo(query, VimeoSearcher.searchTag,"",this));
                }
            }else if (position==2) {
                if(RatePrompt.isRateEnabled(getActivityContext()))
                    return DetailFragment.newInstance(new ItemInfo(query, VimeoSearcher.searchTag,"",this));
                else
                    return YoutubeFragment.newInstance( new ItemInfo(query, VimeoSearcher.searchTag,"",this));

            } else if(position==0){
                return LocalFragment.newInstance( new ItemInfo(query,VimeoSearcher.searchTag,"",this));

            } else {
                return ItemFragment.newInstance("", "");
            }
        }

        /**
         * LocalFragment and ItemFragment survive notifyDataSetChanged unless needsRefresh is set.
         * The first of them checked clears the flag, so any later one in the same pass is kept.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof LocalFragment || object instanceof ItemFragment){
                if(needsRefresh) {
                    needsRefresh = false;
                    return POSITION_NONE;
                }else
                    return POSITION_UNCHANGED;
            } else {
                // Every other page is rebuilt on each notifyDataSetChanged so it picks up a new
                // query.
                return POSITION_NONE;
            }
        }

        /**
         * position must be below tabTitles.length.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        /**
         * Dispatches on substrings of action. "holder" means popup playback, "share" means send a
         * link, and anything else means download. The "Y:", "Lo:", "D:" and "V:" markers choose
         * the source.
         */
        @Override
        public void onVideoAction(VideoItem videoItem, String action) {
            if(action.contains("holder")) {
                // With no overlay grant, this opens the system settings screen and nothing plays
                // on this call.
                if (checkOverlayPermission()) {
                    if(action.startsWith("Y:")) {
                        if(RatePrompt.isRateEnabled(getActivityContext())) {
                            // The casts show getResolution returns a String at [0] and an int at
                            // [1]. Remote ids pass 1 as the last argument and local paths pass 0.
                            new PlayerPopupLauncher(MainActivity.this,
                                    videoItem.videoId, (String) PlayerSettings.getResolution(MainActivity.this)[0],
                                    (int) PlayerSettings.getResolution(MainActivity.this)[1],
                                    1);
                            DownloadAdapter.showAdOnDownload(MainActivity.this, 0);
                        }else  new CastLauncher(getActivityContext()).startPlayback(videoItem.videoId);

                        // Returning here skips both ad calls below. On this path an ad is shown
                        // only in the rate-enabled branch.
                        return;
                    }

                    if(action.contains("Lo:")){
                        new PlayerPopupLauncher(MainActivity.this,
                                videoItem.url,videoItem.title,
                                0);
                    }else {
                        new PlayerPopupLauncher(MainActivity.this,
                                videoItem.sourceId != null ? videoItem.sourceId : videoItem.videoId, (String) PlayerSettings.getResolution(MainActivity.this)[0],
                                (int) PlayerSettings.getResolution(MainActivity.this)[1],
                                1);
                    }
                    DownloadAdapter.showAdOnDownload(MainActivity.this,0);
                }
            }
            else
            if(action.contains("share")) {


                // This stays empty when no source marker matches, and it is still shared.
                String shareText = "";
                if (action.contains("Y:"))
                    shareText = "https://www.youtube.com/watch?v=" + videoItem.videoId;
                else if (action.contains("D:"))
                    shareText = "https://www.dailymotion.com/video/" + videoItem.videoId.substring(2,videoItem.videoId.length());
                else if (action.contains("V:"))
                    shareText = "https://" + videoItem.url;

                shareContent(shareText,videoItem.title);
            }
            else {
               checkStoragePermission();
                // With no active player nothing is downloaded. Only the five-tab order has Downloads (4).
                if(PlayerSettings.downloadAdapter!=null)
                    PlayerSettings.downloadAdapter.parseUrl(videoItem.sourceId != null ? videoItem.sourceId : videoItem.videoId,videoItem.title,"Y");
                // switch to the downloads tab
                if (tabTitles.length > 4) viewPager.setCurrentItem(4,true);
            }
            DownloadAdapter.showAdOnDownload(MainActivity.this,0);
        }
    }

    /**
     * Shows a chooser titled with the app name. The title travels as the subject.
     */
    public void shareContent(String shareText,String title){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Start dialog
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.application_name)));
    }

    public Context getActivityContext(){
        return MainActivity.this;
    }

    /**
     * Returns true below Android M or when overlays are already allowed. Otherwise it opens the
     * overlay settings screen with request code 1234 and returns false, so the caller has to act
     * again after the user comes back.
     */
    public boolean checkOverlayPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  && !Settings.canDrawOverlays(MainActivity.this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1234);
        }else{
            return true;
        }
        return false;
    }

    /**
     * Returns true below Android M, where permissions are granted at install. On M and later it
     * checks write and then read. A missing write grant requests write, read and overlay together
     * under code 1000 and returns false.
     */
    public boolean checkStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWritePermission == PackageManager.PERMISSION_GRANTED) {
                 return checkReadStoragePermission();
            }else{
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.SYSTEM_ALERT_WINDOW},
                        1000);
            }
        }else {
            storagePermissionGranted = true;
            return true;
        }
        return false;
    }

    /**
     * Keeps storagePermissionGranted in step with the read grant on M and later.
     */
    public boolean checkReadStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasReadPermission == PackageManager.PERMISSION_GRANTED) {
                storagePermissionGranted = true;
                return true;
            }else{
                storagePermissionGranted = false;
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
            }
        }else {
            return true;
        }
        return false;
    }

    void setupViewPager(){
        // This title order must match the position mapping in getItem.
        tabTitles = RatePrompt.isRateEnabled(getActivityContext())?
                new String[]{"Media", "Youtube", "Dailymotion", "Vimeo", "Downloads"}:
                new String[]{"Media", "Dailymotion", "Youtube", "Vimeo"};

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        // An offscreen limit equal to the tab count keeps every page alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPagerTab.setViewPager(viewPager);
        viewPagerTab.setOnPageChangeListener(this);
        viewPagerTab.setDefaultTabTextColor(Color.BLACK);
    }

    String[]overlayPermissions=new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==1000) {
            // The flag follows the user's answer to the read request.
            storagePermissionGranted=checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED;
            // Lets getItemPosition rebuild one kept fragment so it reloads with storage access.
            this.needsRefresh=true;
            pagerAdapter.notifyDataSetChanged();
        }
        if(requestCode==1234){
            boolean canDrawOverlays = Settings.canDrawOverlays(MainActivity.this);
        }

    }

    /**
     * Storage grants (code 1000) arrive here, not in onActivityResult, which handles them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onActivityResult(requestCode, RESULT_OK, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext=this;
        setContentView(R.layout.activity_my);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar( toolbar);
        // Must come before setupViewPager, which reads isRateEnabled for the tab order.
        RatePrompt.init(this);

        RequestManager.init(this);
        // Subclasses rely on toolbar and appContext being set once this onCreate returns.
        setupViewPager();

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        cacheLimit=AppConfig.getInstance(this).getCacheLimit();
        resultLimit=AppConfig.getInstance(this).getResultLimit();
        openPopupVideo(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openPopupVideo(intent);
    }

    /**
     * The popup's "open in app" (Type "Popup"): its video goes on full screen at its position
     * ("duration"), and the popup's player stops.
     */
    void openPopupVideo(Intent intent) {
        if ("Popup".equals(intent.getStringExtra("Type"))) {
            Intent player = new Intent(this, PlayerActivity.class);
            player.putExtra("urlv", intent.getSerializableExtra("urlv"));
            player.putExtra("urls", intent.getSerializableExtra("urls"));
            player.putExtra("time", (int) intent.getLongExtra("duration", 0));
            startActivity(player);
            try {
                PopupState.mediaPlayer.stop();
                PopupState.mediaPlayer.reset();
            } catch (Exception e) {
            }
        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchMenuItem = menu.findItem(R.id.menu_searc);
        Drawable searchIcon=getResources().getDrawable(R.drawable.ic_search_white_24dp);
        searchIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        searchMenuItem.setIcon(searchIcon);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        // If the searchable info lookup fails, the error is only logged and the search view is
        // still wired up.
        try{
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }catch (Exception e){
            e.printStackTrace();
        }
        searchView.setFocusable(false);
        searchView.setOnSuggestionListener(this);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        searchView.setQueryRefinementEnabled(true);
        searchView.setIconified(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return true;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        DownloadAdapter.showAd(MainActivity.this, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * query is stored before notifyDataSetChanged because getItem builds the new fragments from
     * it.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
       query = s;
       viewPager.setCurrentItem(1,true);

       pagerAdapter.notifyDataSetChanged();
       setTitle(query);

        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        searchView.clearFocus();

        MenuItemCompat.collapseActionView(searchMenuItem);

        // The mode passed here must match the mode the suggestions provider was set up with, or
        // saved queries won't line up.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                MyProvider.authority, 1);
        suggestions.saveRecentQuery(s, null);


        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        searchView.clearFocus();

        return true;
    }

    /**
     * Returning false leaves suggestion handling to the SearchView.
     */
    @Override
    public boolean onQueryTextChange(String s) {

        return false;
    }


    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning true overrides the default behaviour, so selecting a suggestion never rewrites
        // the query text.
        return true;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // Assumes the suggestions adapter yields CursorWrapper rows that have a
        // SUGGEST_COLUMN_TEXT_1 column.
        CursorWrapper cursor = (CursorWrapper) searchView.getSuggestionsAdapter().getItem(position);
        int columnIndex = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        query = cursor.getString(columnIndex);
        // Submitting with true routes through onQueryTextSubmit. Returning true stops the default
        // search intent.
        searchView.setQuery(cursor.getString(columnIndex), true);
        return true;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {

   }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
