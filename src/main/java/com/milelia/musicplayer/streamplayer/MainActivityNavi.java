/*
 * Serves as a home screen that shows an interstitial and a banner ad, sets up a toolbar with a
 * navigation drawer, and turns each of five tiles into a launch of TabBarActivity. Every tile and
 * drawer entry builds an Intent for the same activity and differs only in the "VENUE_NAME" extra
 * it adds, so that string is what tells the tab screen where to open. The back key is intercepted:
 * it first closes an open drawer, and otherwise asks for confirmation before sending the user to
 * the launcher.
 */
package com.milelia.musicplayer.streamplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.milelia.musicplayer.streamplayer.screens.splash.ui.InterstitialAdManager;
import com.milelia.musicplayer.streamplayer.screens.tabbar.ui.TabBarActivity;

public class MainActivityNavi extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Banner view from the layout; its single ad request is sent in onCreate.
     */
    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainnavi);

        // Runs on every onCreate, so a recreated activity, for example after a rotation, calls it
        // again.
        InterstitialAdManager.showInterstitial(this);

        adView = (AdView) findViewById(R.id.adView);
        // Builds a request with no extra options; loadAd returns at once and the banner fills in
        // asynchronously.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation icon to the drawer; the two string ids are the
        // accessibility descriptions for the open and closed states.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Sets the icon to match the drawer's current state, which matters when the activity is
        // restored with the drawer already open.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer taps are routed to onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);

        FrameLayout foryou_layout = (FrameLayout) findViewById(R.id.foryou);
        foryou_layout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Sends no extras, unlike the other tiles, so TabBarActivity finds no VENUE_NAME
                // for this choice.
                Intent intent = new Intent(MainActivityNavi.this, TabBarActivity.class);
                startActivity(intent);
            }
        });

        FrameLayout radio_layout = (FrameLayout) findViewById(R.id.radio);
        radio_layout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                Intent intent = new Intent(MainActivityNavi.this, TabBarActivity.class);
                Bundle bundle = new Bundle();
                // The key and its values form the contract with TabBarActivity, so renaming either
                // here alone changes what that screen receives. Radio is reachable only from this
                // tile, because the drawer handler has no case for it.
                bundle.putString("VENUE_NAME", "radio");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        FrameLayout search_layout = (FrameLayout) findViewById(R.id.search);
        search_layout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                Intent intent = new Intent(MainActivityNavi.this, TabBarActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("VENUE_NAME", "search");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        FrameLayout library_layout = (FrameLayout) findViewById(R.id.library);
        library_layout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                Intent intent = new Intent(MainActivityNavi.this, TabBarActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("VENUE_NAME", "library");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        FrameLayout more_layout = (FrameLayout) findViewById(R.id.more);
        more_layout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                Intent intent = new Intent(MainActivityNavi.this, TabBarActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("VENUE_NAME", "more");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer absorbs the back press; the exit dialog appears only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Exit Alert");
            alertDialog.setMessage("Are You Sure Want To Exit?");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Starting the launcher's main activity moves this task to the
                            // background without calling finish, so the activity is left on its
                            // back stack.
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            // NEW_TASK lets the home screen start in its own task rather than on
                            // top of this one.
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                        }
                    });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only closes the dialog; the activity keeps running.
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Ids not matched here start nothing but still close the drawer and return true, which
        // marks the tapped item as selected.
        if (id == R.id.nav_ForYou) {
            // Like the ForYou tile, this sends no VENUE_NAME extra.
            Intent intent = new Intent(MainActivityNavi.this, TabBarActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_Search) {
            Intent intent = new Intent(MainActivityNavi.this, TabBarActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("VENUE_NAME", "search");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.nav_Library) {
            Intent intent = new Intent(MainActivityNavi.this, TabBarActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("VENUE_NAME", "library");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.nav_More) {
            Intent intent = new Intent(MainActivityNavi.this, TabBarActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("VENUE_NAME", "more");
            intent.putExtras(bundle);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
