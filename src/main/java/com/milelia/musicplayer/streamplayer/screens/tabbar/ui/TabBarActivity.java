/*
 * Hosts the main screen: four pages (For You, Search, Library, More) in a pager with swiping off,
 * driven by a bottom navigation bar, plus a mini radio player bar and ad hooks. A navigation tap
 * sets the pager page, and the page listener then checks the menu item at the same index, so page
 * and menu order must match. Radio state reaches the mini bar through local broadcasts, while
 * onCreate fills it once from the radio manager. A connectivity receiver and the playback
 * callbacks load or hide banners, and onDestroy unregisters both receivers and frees this screen's
 * banner.
 */
package com.milelia.musicplayer.streamplayer.screens.tabbar.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.inhouse.manager.BannerManager;
import com.milelia.musicplayer.streamplayer.inhouse.model.AdBanner;
import com.milelia.musicplayer.streamplayer.newplayer.activity.BaseMusicActivity;
import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerActions;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerManager;
import com.milelia.musicplayer.streamplayer.screens.foryou.fragment.ForYouFragment;
import com.milelia.musicplayer.streamplayer.screens.leftmenu.LeftMenuFragment;
import com.milelia.musicplayer.streamplayer.screens.more.MoreFragment;
import com.milelia.musicplayer.streamplayer.screens.radio.ui.RadioPlayerActivity;
import com.milelia.musicplayer.streamplayer.screens.resizeplayer.ui.ResizePlayerActivity;
import com.milelia.musicplayer.streamplayer.screens.searchonline.ui.SearchFragment;
import com.milelia.musicplayer.streamplayer.screens.splash.ui.InterstitialAdManager;
import com.milelia.musicplayer.streamplayer.screens.tabbar.adapter.TabPagerAdapter;
import com.milelia.musicplayer.streamplayer.screens.tabbar.helper.BottomNavigationHelper;
import com.milelia.musicplayer.streamplayer.screens.tabbar.helper.NonSwipeViewPager;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class TabBarActivity extends BaseMusicActivity {

  private View radioPlayerView;
  private ImageView closeButton;
  private TextView titleText;
  private TextView artistText;
  private ImageView playPauseButton;
  private NonSwipeViewPager viewPager;
  private boolean jumpToResizePlayer = false;
  /**
   * The menu item last checked by onPageSelected. It is null until the first page change, and on
   * that first change item 0 is unchecked instead.
   */
  private MenuItem selectedMenuItem;
  private ImageView artworkView;
  private ImageView nextButton; //play next
  private SpinKitView loadingView;

  /**
   * Drives the mini radio bar from the four radio actions registered in onCreate. Each view is
   * null-checked because the receiver is registered before the views are looked up.
   */
  private BroadcastReceiver radioStateReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // One intent carries one action, so at most one of these four blocks runs.
      if (intent.getAction().compareTo(RadioPlayerActions.playbackStateChangedEvent) == 0) {
        // A missing extra reads as 0. States 0 and 2 show the pause icon and any other state shows
        // the play icon; only state 2 also shows the spinner. For example, state 2 gives pause
        // plus spinner, and state 3 gives play with no spinner.
        int playbackState = intent.getIntExtra("state", 0);

        // The bar shows only while the radio manager holds a current list, so a state change after
        // the list is cleared hides it.
        if (RadioPlayerManager.InstanceHolder.getInstance().getCurrentList() == null) {
          if (radioPlayerView != null) {
            radioPlayerView.setVisibility(View.GONE);
          }
        } else {
          if (radioPlayerView != null) {
            radioPlayerView.setVisibility(View.VISIBLE);
          }
        }

        if (playbackState != 0 && playbackState != 2) {
          if (playPauseButton != null) {
            playPauseButton.setImageResource(R.mipmap.ic_radio_player_play);
          }
        } else {
          if (playPauseButton != null) {
            playPauseButton.setImageResource(R.mipmap.ic_radio_player_pause);
          }
        }

        if (loadingView != null) {
          if (playbackState == 2) {
            loadingView.setVisibility(View.VISIBLE);
          } else {
            loadingView.setVisibility(View.GONE);
          }
        }
      }

      // On this event the bar and spinner appear with placeholder text until a
      // currentItemChangedEvent supplies the real title.
      if (intent.getAction().compareTo(RadioPlayerActions.radioPlayerStartedStoppedEvent) == 0) {
        if (radioPlayerView != null) {
          radioPlayerView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
          loadingView.setVisibility(View.VISIBLE);
        }
        if (titleText != null) {
          titleText.setText("Initializing Radio...");
        }
        if (artistText != null) {
          artistText.setText("Please bear with us...");
        }
      }

      // The radio closed (its notification's stop): the bar goes with it.
      if (intent.getAction().compareTo(RadioPlayerActions.radioPlayerCloseEvent) == 0 && radioPlayerView != null) {
        radioPlayerView.setVisibility(View.GONE);
      }

      // The extra must be a MediaModel whose trackInfo is an HDTrackModel, or the cast throws. The
      // artist line shows the track length in whole seconds, rounded up: a duration of 185.2
      // becomes 186, which formatElapsedTime renders as 03:06.
      if (intent.getAction().compareTo(RadioPlayerActions.currentItemChangedEvent) == 0) {
        MediaModel media = (MediaModel) intent.getParcelableExtra("metadata");
        if (media != null) {
          if (titleText != null && artistText != null) {
            titleText.setText(media.title);
            artistText.setText(DateUtils.formatElapsedTime((long) Math.ceil(((HDTrackModel) media.trackInfo).duration)));
            // fit() waits until artworkView has been measured, then centre-crops the image to that
            // size with no placeholder or fade.
            RequestCreator request = Picasso.get().load(media.artworkUrl).noPlaceholder().noFade().centerCrop();
            request.fit();
            request.into(artworkView, null);
          }
        }
      }
    }
  };

  /**
   * Requests a banner when the network is available again, but only if the activity is still
   * alive, no ad container is showing, no in-house banner is loaded and nothing is playing.
   */
  private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
        if (!isDestroyed() && DeviceInfo.getInstance(getApplicationContext()).isNetworkAvailable()) {
          RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad_container);

          // A missing ad container counts the same as a hidden one.
          if (layout == null || layout.getVisibility() != View.VISIBLE) {
            if (!HDApplication.getInstance().getInHouseManager().store.adManager.adStatus.isInHouseBannerLoaded()
                && !PlaybackController.Instance.getInstance().isPlaying()) {
              HDApplication.getInstance().getInHouseManager().store.adManager.bannerManager.loadAd(TabBarActivity.this);
            }
          }
        }
      }
    }
  };

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tab_bar);

    // nextInt(2) returns 0 or 1, so an interstitial shows on about half of all creations.
    if (new Random().nextInt(2) == 1) {
      InterstitialAdManager.showInterstitial(this);
    }

    if (getIntent().getExtras() != null) {
      jumpToResizePlayer = getIntent().getExtras().getBoolean("JUMP_TO_RESIZE_PLAYER", false);
      // Removed from the intent itself (getExtras() returns a copy), so a re-created activity does
      // not open the resize player again.
      getIntent().removeExtra("JUMP_TO_RESIZE_PLAYER");

      if (jumpToResizePlayer) {
        // The activity is started from the application context, which is why the new-task flag is
        // set.
        Intent resizeIntent = new Intent(this.getApplicationContext(), ResizePlayerActivity.class);
        resizeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
          // Wrapped in a PendingIntent with request code 3 and sent at once. A cancelled intent is
          // only printed, and the tab screen still loads.
          android.app.PendingIntent.getActivity(this.getApplicationContext(), 3, resizeIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
          e.printStackTrace();
        }
      }

    }

    // LocalBroadcastManager keeps these radio events inside the app. Because it holds this
    // receiver, onDestroy must unregister it.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(RadioPlayerActions.currentItemChangedEvent);
    intentFilter.addAction(RadioPlayerActions.playbackStateChangedEvent);
    intentFilter.addAction(RadioPlayerActions.radioPlayerStartedStoppedEvent);
    intentFilter.addAction(RadioPlayerActions.radioPlayerCloseEvent);
    LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext())
      .registerReceiver(this.radioStateReceiver, intentFilter);

    viewPager = (NonSwipeViewPager) findViewById(R.id.viewPager);
    final BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottomNavigation);
    // With swiping off, pages change only through setCurrentItem, called from the navigation
    // listener or the VENUE_NAME extra.
    viewPager.setPagingEnabled(false);
    viewPager.setOffscreenPageLimit(5);

    radioPlayerView = findViewById(R.id.radioPlayer);
    playPauseButton = (ImageView) findViewById(R.id.ivPlayPause);
    closeButton = (ImageView) findViewById(R.id.ivClose);
    artworkView = (ImageView) findViewById(R.id.ivArtwork);
    nextButton = (ImageView) findViewById(R.id.ivNext);
    titleText = (TextView) findViewById(R.id.tvTitle);
    artistText = (TextView) findViewById(R.id.tvArtist);
    loadingView = (SpinKitView) findViewById(R.id.pgbLoading);

    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        RadioPlayerManager.InstanceHolder.getInstance().skipToNext();
      }
    });

    // Stops the radio, then broadcasts the close event to every registered receiver, including
    // this activity's own, and also hides the bar directly.
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        RadioPlayerManager.InstanceHolder.getInstance().stop();
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(new Intent(RadioPlayerActions.radioPlayerCloseEvent));
        radioPlayerView.setVisibility(View.GONE);
        HDApplication.getInstance().getInHouseManager();
      }
    });

    radioPlayerView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        startActivity(new Intent(TabBarActivity.this, RadioPlayerActivity.class));
      }
    });

    playPauseButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        RadioPlayerManager.InstanceHolder.getInstance().togglePlayback();
      }
    });

    // Fills the mini bar from the radio manager's current state, because local broadcasts sent
    // before this activity registered are not delivered again. If service is null, the play icon
    // shows.
    if (RadioPlayerManager.InstanceHolder.getInstance().getCurrentList() != null) {
      radioPlayerView.setVisibility(View.VISIBLE);
      RadioPlayerManager radioManager = RadioPlayerManager.InstanceHolder.getInstance();
      if (radioManager.service != null && radioManager.service.playback.isPlaying()) {
        playPauseButton.setImageResource(R.mipmap.ic_radio_player_pause);
      } else {
        playPauseButton.setImageResource(R.mipmap.ic_radio_player_play);
      }

      MediaModel media = RadioPlayerManager.InstanceHolder.getInstance().getCurrentMedia();

      if (media != null) {
        titleText.setText(media.title);
        artistText.setText(DateUtils.formatElapsedTime((long) Math.ceil(((HDTrackModel) media.trackInfo).duration)));
        RequestCreator request = Picasso.get().load(media.artworkUrl).noPlaceholder().noFade().centerCrop();
        request.fit();
        request.into(artworkView, null);
      }
    } else {
      radioPlayerView.setVisibility(View.GONE);
    }

    // Keeps every item and its label at a fixed layout rather than widening the selected one.
    BottomNavigationHelper.disableShiftMode(navigation);
    navigation.setOnNavigationItemSelectedListener(navigationItemSelectedListener);

    // The badge is added only when an in-house notice is loaded, and nothing in this activity
    // removes it afterwards.
    if (HDApplication.getInstance().getInHouseManager().store.adManager.adStatus.isInHouseNoticeLoaded()) {
      BottomNavigationMenuView bottomNavigationMenuView =
        (BottomNavigationMenuView) navigation.getChildAt(0);
      // The badge goes on the last item, More.
      BottomNavigationItemView moreItemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(bottomNavigationMenuView.getChildCount() - 1);
      View badge = LayoutInflater.from(this.getApplicationContext())
        .inflate(R.layout.layout_bottom_navigation_badge, bottomNavigationMenuView, false);

      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

      params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
      // Margins are in pixels: from the top-centre position, the badge moves 20 px right and 4 px
      // down.
      params.setMargins(20, 4, 0, 0);
      moreItemView.addView(badge, params);
    }

    // With four pages, a limit of 4 keeps every tab fragment alive once created, so switching tabs
    // does not rebuild them.
    viewPager.setOffscreenPageLimit(4);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      // Keeps the bar in step with the page. It unchecks the previously checked item (item 0 on
      // the first call) and checks the item at the same index, so page n must be menu item n.
      @Override public void onPageSelected(int position) {
        if (selectedMenuItem != null) {
          selectedMenuItem.setChecked(false);
        } else {
          navigation.getMenu().getItem(0).setChecked(false);
        }

        navigation.getMenu().getItem(position).setChecked(true);
        selectedMenuItem = navigation.getMenu().getItem(position);
        HDApplication.getInstance().getInHouseManager();
      }

      @Override public void onPageScrollStateChanged(int state) {
      }
    });

    setupViewPager(viewPager);

    // VENUE_NAME picks the opening tab by index; for example, "library" opens page 2. If extras
    // exist but the name is missing or unknown, no page is set and the pager stays on its first
    // page.
    Bundle extras = getIntent().getExtras();

    if (extras != null) {
      String venueName = extras.getString("VENUE_NAME");
      if (Objects.equals(venueName, "for you")) {
        viewPager.setCurrentItem(0);
      } else if (Objects.equals(venueName, "search")) {
        viewPager.setCurrentItem(1);
      } else if (Objects.equals(venueName, "library")) {
        viewPager.setCurrentItem(2);
      } else if (Objects.equals(venueName, "more")) {
        viewPager.setCurrentItem(3);
      }
    } else {
      viewPager.setCurrentItem(0);
    }

    // This is a system broadcast, so it goes through the activity's own registerReceiver rather
    // than LocalBroadcastManager; onDestroy unregisters it.
    this.registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
  }

  /**
   * Maps each tab id to its page and shows an interstitial when a draw from 0 to 2 lands on 1,
   * about one time in three. For You switches page before the draw, while the other tabs draw
   * first. Returning true lets the bar mark the item selected; an unknown id returns false and
   * leaves the selection unchanged.
   */
  private BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener
    = new BottomNavigationView.OnNavigationItemSelectedListener() {

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
      switch (item.getItemId()) {
        case R.id.tabForYou:
          viewPager.setCurrentItem(0);
          int forYouDraw = new Random().nextInt(3);
          if (forYouDraw == 1) {
            InterstitialAdManager.showInterstitial(getApplicationContext());
          }
          return true;
        case R.id.tabSearch:
          int searchDraw = new Random().nextInt(3);
          if (searchDraw == 1) {
            InterstitialAdManager.showInterstitial(getApplicationContext());
          }
          viewPager.setCurrentItem(1);
          return true;
        case R.id.tabLibrary:
          int libraryDraw = new Random().nextInt(3);
          if (libraryDraw == 1) {
            InterstitialAdManager.showInterstitial(getApplicationContext());
          }
          viewPager.setCurrentItem(2);
          return true;
        case R.id.tabMore:
          int moreDraw = new Random().nextInt(3);
          if (moreDraw == 1) {
            InterstitialAdManager.showInterstitial(getApplicationContext());
          }
          viewPager.setCurrentItem(3);
          return true;
      }
      return false;
    }

  };

  /**
   * Both receivers must be unregistered here, or they keep a reference to this destroyed activity.
   * Any banner stored for this screen then has its view destroyed and cleared, and its entry is
   * removed, so onPlaybackStarted no longer reaches it.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext())
      .unregisterReceiver(this.radioStateReceiver);
    this.unregisterReceiver(this.connectivityReceiver);
    BannerManager bannerManager = HDApplication.getInstance().getInHouseManager().store.adManager.bannerManager;
    // The key is the class's toString, for example "class
    // com.milelia.musicplayer.streamplayer.screens.tabbar.ui.TabBarActivity". It must match the key
    // used when the banner was stored.
    String key = this.getClass().toString();
    AdBanner banner = bannerManager.banners.get(key);
    if (banner != null) {
      banner.bannerView.destroy();
      banner.bannerView = null;
      bannerManager.banners.remove(key);
    }
  }

  /**
   * The order of the addFragment calls sets the page indices (For You 0, Search 1, Library 2, More
   * 3). It must match the bottom menu's item order, because the navigation listener and
   * onPageSelected both work by index.
   */
  private void setupViewPager(@NonNull ViewPager viewPager) {
    TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
    ForYouFragment forYouTab = new ForYouFragment();
    adapter.addFragment(forYouTab);
    SearchFragment searchTab = new SearchFragment();
    adapter.addFragment(searchTab);
    LeftMenuFragment libraryTab = new LeftMenuFragment();
    adapter.addFragment(libraryTab);
    MoreFragment moreTab = new MoreFragment();
    adapter.addFragment(moreTab);
    viewPager.setAdapter(adapter);
  }

  /**
   * Hides the parent layout of each stored banner once playback starts. Every entry must still
   * hold a bannerView whose parent, if it has one, is a RelativeLayout, or the cast or dereference
   * throws; a banner with no parent is skipped.
   */
  @Override public final void onPlaybackStarted() {
    super.onPlaybackStarted();
    for (Map.Entry<String, AdBanner> item : HDApplication
      .getInstance().getInHouseManager().store.adManager.bannerManager.banners.entrySet()) {
      RelativeLayout parent = (RelativeLayout) item.getValue().bannerView.getParent();

      if (parent != null) {
        parent.setVisibility(View.GONE);
      }
    }
  }

  @Override public final void onPlaybackStopped() {
    super.onPlaybackStopped();
    // A banner load is requested each time playback stops.
    HDApplication.getInstance().getInHouseManager().store.adManager.bannerManager.loadAd(this);
  }

  /**
   * Back finishes this activity directly instead of running the default back handling.
   */
  @Override public void onBackPressed() {
    this.finish();
  }
}
