package com.belberen.videovaiokplayer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belberen.videovaiokplayer.config.AppConfig;
import com.belberen.videovaiokplayer.provider.MyProvider;

/**
 * Adds the navigation drawer, the banner ad and the drawer actions on top of MainActivity. The
 * layout must provide drawer_layout, nav_view and relativeLayout2.
 */
public class MyActivity extends MainActivity
        implements NavigationView.OnNavigationItemSelectedListener {

   public static String facebookUrl = "https://www.facebook.com/";
   public static String facebookPageId = "Example-Page-/";

    /**
     * Refreshes both static fields from AppConfig on every call. If the Facebook app is installed,
     * its versionCode chooses between the two deep-link forms. Otherwise the plain web URL is
     * returned.
     */
    public String buildFacebookUrl(Context context){
        facebookUrl=AppConfig.getInstance(context).getFacebookUrl();
        facebookPageId=AppConfig.getInstance(context).getFacebookPageId();
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + facebookUrl;
            } else { //older versions of fb app
                return "fb://page/" + facebookPageId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return facebookUrl; //normal web url
        }
    }


    /**
     * The ad is added only when the container exists. Errors from adding or loading it are logged,
     * not thrown.
     */
    void showBannerAd() {
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.relativeLayout2);
        final AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(AppConfig.getInstance(this).getBannerAdUnitId());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        ViewGroup.LayoutParams params
                = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(adContainer!=null) {
            try {
                adContainer.addView(mAdView);
                mAdView.loadAd(new AdRequest.Builder().build());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super must run first, because it sets toolbar and appContext, which are used below.
        super.onCreate(savedInstanceState);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Storage access is requested at startup, ahead of any download.
        checkStoragePermission();

        // No banner is shown when ads are disabled in AppConfig.
        if(!AppConfig.getInstance(appContext).isAdsDisabled())
            showBannerAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.my, menu);
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_camara) {
            // A missing store app raises ActivityNotFoundException, which is ignored.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {

            }
        } else if (id == R.id.nav_face) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(buildFacebookUrl(MyActivity.this)));
            startActivity(intent);


        } else if (id == R.id.nav_gallery) {
            // Clears the recent queries saved by onQueryTextSubmit, so the authority and mode must
            // match those used there.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    MyProvider.authority, 1);
            suggestions.clearHistory();
        } else if (id == R.id.nav_share) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("plain/text");
            i.putExtra(Intent.EXTRA_TEXT, "I am using Lamo Player Popup , Try it  : market://details?id=" + getPackageName());
            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "I am using Lamo Player Popup  , Try it Now : https://play.google.com/store/apps/details?id=" + getPackageName());
            intent.setType("text/plain");

            startActivity(intent);

        } else if (id == R.id.nav_send || id == R.id.nav_send) {
            Intent feedbackEmail = new Intent(Intent.ACTION_SEND);
            feedbackEmail.setType("text/email");
            feedbackEmail.putExtra(Intent.EXTRA_EMAIL,
                    new String[] {AppConfig.getInstance(MyActivity.appContext).getFeedbackEmail()});
            feedbackEmail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            feedbackEmail.putExtra(Intent.EXTRA_TEXT, "");
            Intent intent = Intent.createChooser(feedbackEmail, "Send Feedback:");
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        // The settings item is consumed with no further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
