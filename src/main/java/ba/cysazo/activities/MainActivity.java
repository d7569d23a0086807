/*
 * Runs the app's main screen, which combines a radio player with a news browser. Clicks on the
 * player bar, the bottom tabs and the drawer menu all go to one onClick and two list listeners,
 * which swap fragments into the content area and update the tab highlight to match. Playback
 * itself is delegated to RadioPlayback, which reports back through the listener callbacks here so
 * that the play buttons and progress bar follow the real player state. The chosen station is kept
 * in PrefsHelper and mirrored by two parallel button lists that must stay in the same order as the
 * RadioStation indices. The drawer menu is built from category data held by the application
 * object, and only the first time the drawer opens fully.
 */
package ba.cysazo.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import app.cysazo.ArticleListFragment;
import app.cysazo.ArticleSelectionListener;
import app.cysazo.BigApplication;
import app.cysazo.HomeFragment;
import app.cysazo.WeatherFragment;
import app.cysazo.WriteUsFragment;
import ba.cysazo.adapter.MenuAdapter;
import ba.cysazo.common.AnalyticsEvents;
import ba.cysazo.common.Animations;
import ba.cysazo.common.NewsCategory;
import ba.cysazo.common.PrefsHelper;
import ba.cysazo.common.UiUtils;
import ba.cysazo.model.Category;
import ba.cysazo.model.ChannelInfo;
import ba.cysazo.network.WordPressApi;
import ba.cysazo.utils.radio.RadioStation;
import ba.cysazo.utils.radio.centralRadioHandler.RadioPlayback;

import com.chibde.visualizer.CircleBarVisualizer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import radio.big.bitlab.bigradio.R;

/**
 * Acts as the listener for its own views, for article selection from fragments, for radio player
 * events and for drawer movement, so every event lands on this one instance.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        ArticleSelectionListener, RadioPlayback.RadioHandlerListener, DrawerLayout.DrawerListener {

    private ProgressBar progressBar;
    /**
     * playButton is the compact player's toggle and playFullButton is the full-screen player's
     * toggle, and they are always set selected or unselected together. moreButton's selected state
     * records whether the station list is expanded.
     */
    private View moreButton, playButton, playFullButton;
    /**
     * Both lists are indexed by station index. bigButtons is the expandable station list and
     * mainBigButtons is the row in the full-screen player.
     */
    private ArrayList<ImageButton> bigButtons, mainBigButtons;
    private DrawerLayout drawer;
    /**
     * radioWidth is passed to the open and close transitions. animIndex is the cursor shared by
     * the expand and collapse runnables.
     */
    private int radioWidth, animIndex;
    /**
     * animating blocks a second expand or collapse while one is still stepping, because both share
     * animIndex. fullscreen makes Back close the player before anything else.
     */
    private boolean animating, fullscreen;

    /**
     * Used only until onCreate reads the saved station from preferences.
     */
    private RadioStation station = RadioStation.BIG2;

    private FirebaseAnalytics analytics;

    private CircleBarVisualizer visualizer;

    // Hides the station buttons one by one, starting from the last
    private void collapseButtons() {
        // Returning early stops a collapse from starting halfway through an expand, which would
        // otherwise leave animIndex moving in two directions at once.
        if (animating) return;
        animating = true;
        moreButton.setSelected(false);
        // Created on the calling thread, which here is the UI thread, so every visibility change
        // runs on the main looper.
        Handler handler = new Handler();
        animIndex = bigButtons.size() - 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable posts itself again every 30 ms until the index passes the first
                // button. With seven buttons they disappear at 0, 30, …, 180 ms, and the run at
                // 210 ms clears animating.
                if (animIndex >= 0) {
                    ImageButton button = bigButtons.get(animIndex--);
                    button.setVisibility(View.GONE);
                    handler.postDelayed(this, 30l);
                } else {
                    animating = false;
                }
            }
        }, 0l);
    }

    /**
     * Hands the link to whichever app handles ACTION_VIEW for it.
     */
    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    private void setupNavigation(NavigationView view) {
        // Marks the tapped item checked, closes the drawer and consumes the event. No other
        // navigation happens on this path.
        view.setNavigationItemSelectedListener(item -> {
            item.setChecked(true);
            drawer.closeDrawers();
            return true;
        });
    }

    // Shows the station buttons one by one, starting from the first
    private void expandButtons() {
        // The same guard as in collapseButtons. The shared animIndex means only one animation may
        // run at a time.
        if (animating) return;
        animating = true;
        moreButton.setSelected(true);
        Handler handler = new Handler();
        animIndex = 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Mirrors collapseButtons in the other direction. Buttons are revealed from index
                // 0 upward at 30 ms intervals, and animating is cleared on the first run that
                // finds the index past the end.
                if (animIndex < bigButtons.size()) {
                    ImageButton button = bigButtons.get(animIndex++);
                    button.setVisibility(View.VISIBLE);
                    handler.postDelayed(this, 30l);
                } else {
                    animating = false;
                }
            }
        }, 0l);
    }

    /**
     * Sets both toggles at once instead of waiting for onPlayerStarted, then reattaches the
     * visualizer to the player now in use.
     */
    private void startRadio() {
        RadioPlayback.start(this);
        playButton.setSelected(true);
        playFullButton.setSelected(true);
        setupVisualizer();
    }

    private void setupVisualizer() {
        // Drawing the bars needs RECORD_AUDIO. Without that permission the view is hidden rather
        // than left empty.
        visualizer = (CircleBarVisualizer) findViewById(R.id.visualizer);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            try {
                // Frees any earlier binding before attaching to the current player. When there is
                // nothing to release, the thrown exception is ignored.
                visualizer.release();
            } catch (Exception e) { }
            visualizer.setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            visualizer.setPlayer(RadioPlayback.getPlayer());
        } else {
            visualizer.setVisibility(View.GONE);
        }
    }

    /**
     * Clears both toggles at once. onPlayerStopped sets the same state again if the player reports
     * back.
     */
    private void stopRadio() {
        RadioPlayback.stop(this);
        playButton.setSelected(false);
        playFullButton.setSelected(false);
    }

    /**
     * Filled lazily from the application object in onDrawerSlide. The group and child click
     * listeners index into these, so they stay null until the drawer has been opened once.
     */
    ArrayList<Category> categoryList;
    HashMap<Category, ArrayList<Category>> subCategoryList;
    private ExpandableListView menuList;

    // Highlights the bottom tab at the given position: 0 none, 1 home, 2 message, 3 favourites, 4 weather
    private void updateTabs(int position) {
        // Each case sets all four tabs, so exactly one is highlighted, or none for 0. The weather
        // tab changes only its text colour. Any other value leaves the tabs as they are.
        switch (position) {
            case 0:
                ((ImageView) findViewById(R.id.img_home)).setImageDrawable(getResources().getDrawable(R.drawable.img_home));
                ((TextView) findViewById(R.id.txt_home)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                ((ImageView) findViewById(R.id.img_message)).setImageDrawable(getResources().getDrawable(R.drawable.send_message));
                ((TextView) findViewById(R.id.txt_message)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                ((ImageView) findViewById(R.id.img_big_fav)).setImageDrawable(getResources().getDrawable(R.drawable.img_star));
                ((TextView) findViewById(R.id.txt_big_fav)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                ((TextView) findViewById(R.id.txt_vrijeme)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                break;
            case 1:
                ((ImageView) findViewById(R.id.img_home)).setImageDrawable(getResources().getDrawable(R.drawable.img_home_red));
                ((TextView) findViewById(R.id.txt_home)).setTextColor(getResources().getColor(R.color.colorPrimary));
                ((ImageView) findViewById(R.id.img_message)).setImageDrawable(getResources().getDrawable(R.drawable.send_message));
                ((TextView) findViewById(R.id.txt_message)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                ((ImageView) findViewById(R.id.img_big_fav)).setImageDrawable(getResources().getDrawable(R.drawable.img_star));
                ((TextView) findViewById(R.id.txt_big_fav)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                ((TextView) findViewById(R.id.txt_vrijeme)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                break;
            case 2:
                ((ImageView) findViewById(R.id.img_home)).setImageDrawable(getResources().getDrawable(R.drawable.img_home));
                ((TextView) findViewById(R.id.txt_home)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                ((ImageView) findViewById(R.id.img_message)).setImageDrawable(getResources().getDrawable(R.drawable.send_message_red));
                ((TextView) findViewById(R.id.txt_message)).setTextColor(getResources().getColor(R.color.colorPrimary));
                ((ImageView) findViewById(R.id.img_big_fav)).setImageDrawable(getResources().getDrawable(R.drawable.img_star));
                ((TextView) findViewById(R.id.txt_big_fav)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                ((TextView) findViewById(R.id.txt_vrijeme)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                break;
            case 3:
                ((ImageView) findViewById(R.id.img_home)).setImageDrawable(getResources().getDrawable(R.drawable.img_home));
                ((TextView) findViewById(R.id.txt_home)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                ((ImageView) findViewById(R.id.img_message)).setImageDrawable(getResources().getDrawable(R.drawable.send_message));
                ((TextView) findViewById(R.id.txt_message)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                ((ImageView) findViewById(R.id.img_big_fav)).setImageDrawable(getResources().getDrawable(R.drawable.img_star_red));
                ((TextView) findViewById(R.id.txt_big_fav)).setTextColor(getResources().getColor(R.color.colorPrimary));
                ((TextView) findViewById(R.id.txt_vrijeme)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                break;
            case 4:
                ((ImageView) findViewById(R.id.img_home)).setImageDrawable(getResources().getDrawable(R.drawable.img_home));
                ((TextView) findViewById(R.id.txt_home)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                ((ImageView) findViewById(R.id.img_message)).setImageDrawable(getResources().getDrawable(R.drawable.send_message));
                ((TextView) findViewById(R.id.txt_message)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                ((ImageView) findViewById(R.id.img_big_fav)).setImageDrawable(getResources().getDrawable(R.drawable.img_star));
                ((TextView) findViewById(R.id.txt_big_fav)).setTextColor(getResources().getColor(R.color.colorTextBlack));
                ((TextView) findViewById(R.id.txt_vrijeme)).setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            default:
                break;
        }
    }

    private void refreshStationButtons() {
        // Reads the saved station again because playback can change it while this screen is not in
        // front.
        station = PrefsHelper.getCurrentStation(this);

        // Uses bigButtons.size() for both lists, which depends on the two lists being built in the
        // same order and to the same length in onCreate.
        for (int i = 0; i < bigButtons.size(); i++) {
            if (i == station.getIndex()) {
                bigButtons.get(i).setSelected(true);
                mainBigButtons.get(i).setSelected(true);
            } else {
                bigButtons.get(i).setSelected(false);
                mainBigButtons.get(i).setSelected(false);
            }
        }
    }

    /**
     * The callbacks below keep both toggles matched to the real player. Stopped and paused both
     * show as not playing.
     */
    @Override
    public void onPlayerStarted() {
        playButton.setSelected(true);
        playFullButton.setSelected(true);
    }

    @Override
    public void onPlayerStopped() {
        playButton.setSelected(false);
        playFullButton.setSelected(false);
    }

    @Override
    public void onTrackChanged() {
        refreshStationButtons();
    }

    @Override
    public void onPlayerPaused() {
        playButton.setSelected(false);
        playFullButton.setSelected(false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Shows the spinner while the player reports loading and removes it from layout otherwise.
     */
    @Override
    public void onLoadingChanged(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Index of the one expanded menu group, or -1 when every group is collapsed.
     */
    int expandedGroup = -1;
    private MenuAdapter menuAdapter;

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Build the menu lazily once the drawer is fully open
        if (slideOffset == 1) {
            // Once the lists are cached, later openings skip this block. slideOffset hits 1 on
            // every full opening, and the lists would otherwise be rebuilt each time.
            if (categoryList == null || subCategoryList == null) {
                categoryList = ((BigApplication)getApplication()).categories;
                subCategoryList = ((BigApplication)getApplication()).subcategoriesByCategory;
                // The application has not loaded categories yet, for example when offline. The
                // drawer is closed, and the fields stay null so the next full opening tries again.
                if(categoryList == null || subCategoryList == null) {
                    Toast.makeText(this, R.string.check_internet_connection, Toast.LENGTH_LONG).show();
                    drawer.closeDrawers();
                } else {
                    menuAdapter = new MenuAdapter(this, categoryList, subCategoryList, menuList, new MenuAdapter.MenuGroupListener() {
                        @Override
                        public void onGroupToggled(int groupPosition) {
                            // Keeps at most one group open. Tapping the open group closes it and
                            // resets to -1. Tapping another closes the old one first, so with
                            // group 3 open, tapping 5 collapses 3, expands 5 and stores 5.
                            if (groupPosition == expandedGroup) {
                                menuList.collapseGroup(expandedGroup);
                                expandedGroup = -1;
                            } else {
                                if (expandedGroup != -1) {
                                    menuList.collapseGroup(expandedGroup);
                                }
                                menuList.expandGroup(groupPosition);
                                expandedGroup = groupPosition;
                            }
                        }
                    });
                    menuList.setAdapter(menuAdapter);
                }
            }
        }
        // Runs on every slide step, not only when fully open, so the keyboard is hidden as soon as
        // the drawer starts to move.
        UiUtils.hideKeyboard(this);
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onBackPressed() {
        // Back first leaves full-screen mode and unlocks the drawer that onClick locked. Only
        // after that does it close an open drawer, and only after that does it fall through to the
        // default behaviour.
        if (fullscreen) {
            fullscreen = false;
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            Animations.PlayerTransition.close(this, radioWidth);
        } else if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bg_radio_full) {
            // The width is read again here, when the view has been laid out, and replaces the
            // value taken in onCreate before any layout pass.
            radioWidth = findViewById(R.id.bg_radio_full).getWidth();
            fullscreen = true;
            // The drawer stays shut while the full-screen player is shown, until onBackPressed
            // unlocks it.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (moreButton.isSelected())
                collapseButtons();
            // Marks the current station in the full-screen row, which may not have been refreshed
            // since the station was last chosen.
            mainBigButtons.get(station.getIndex()).setSelected(true);
            Animations.PlayerTransition.open(this, radioWidth);
            startRadio();
            // The song title is bound one second after playback is started, not at once.
            new Handler().postDelayed(() -> {
                RadioPlayback.bindCurrentSong(this, (TextView) findViewById(R.id.text_current_song));
            }, 1000l);
            ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
            UiUtils.hideKeyboard(this);
        } else if (v.getId() == R.id.bg_radio_more) {
            // The current station is highlighted after expanding. Collapsing leaves the highlight
            // untouched.
            if (moreButton.isSelected()) {
                collapseButtons();
            } else {
                expandButtons();
                bigButtons.get(station.getIndex()).setSelected(true);
            }
        } else if (v.getId() == R.id.bg_radio_play) {
            if (playButton.isSelected()) {
                stopRadio();
            } else {
                startRadio();
            }
        } else if (v.getId() == R.id.btn_play_full) {
            // Binds the title view before toggling, so the full-screen label follows the stream
            // whether it starts or stops.
            RadioPlayback.bindCurrentSong(this, (TextView) findViewById(R.id.text_current_song));
            if (playButton.isSelected()) {
                stopRadio();
            } else {
                startRadio();
            }
        } else if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_menu) {
            drawer.openDrawer(Gravity.LEFT);
        } else if (v.getId() == R.id.btn_close_menu) {
            drawer.closeDrawer(Gravity.LEFT);
        } else if (v.getId() == R.id.menu_weather) {
            // The bottom tabs and drawer entries each replace the single fragment in content_main
            // without adding to the back stack. Back from any of them then goes straight to
            // onBackPressed's default path.
            WeatherFragment fragment = WeatherFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_main, fragment);
            transaction.commit();
            updateTabs(4);
        } else if (v.getId() == R.id.send_message) {
            WriteUsFragment fragment = WriteUsFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_main, fragment);
            transaction.commit();
            updateTabs(2);
        } else if (v.getId() == R.id.home) {
            HomeFragment fragment = HomeFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_main, fragment);
            transaction.commit();
            updateTabs(1);
        } else if (v.getId() == R.id.big_preporuka) {
            // Opens the article list for the JA_TAKO_MISLIM category with no parent (-1) and an
            // empty title, and highlights tab 3.
            ArticleListFragment fragment = ArticleListFragment.newInstance(-1, NewsCategory.JA_TAKO_MISLIM.getId(), "");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_main, fragment);
            transaction.commit();
            updateTabs(3);
        } else if (v.getId() == R.id.btn_big_portal) {
            openUrl("http://news.example/");
        } else if (v.getId() == R.id.exit) {
            finish();
        } else {
            // A station button was pressed
            int i = 0;
            for (ImageButton b : bigButtons) {
                if (b.getId() == v.getId()) {
                    station = RadioStation.fromIndex(i);
                    PrefsHelper.setCurrentStation(this, station);
                    b.setSelected(true);
                    startRadio();
                } else {
                    b.setSelected(false);
                }
                i++;
            }
            i = 0;
            for (ImageButton b : mainBigButtons) {
                if (b.getId() == v.getId()) {
                    station = RadioStation.fromIndex(i);
                    PrefsHelper.setCurrentStation(this, station);
                    b.setSelected(true);
                    startRadio();
                } else {
                    b.setSelected(false);
                }
                i++;
            }
            ((TextView) findViewById(R.id.text_current_song)).setText("");
            if (moreButton.isSelected())
                collapseButtons();
            RadioPlayback.bindCurrentSong(this, (TextView) findViewById(R.id.text_current_song));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        analytics = FirebaseAnalytics.getInstance(this);
        // Logs the main screen open together with the API base URL. Any failure in logging is
        // swallowed so it cannot stop the screen from starting.
        try {
            Bundle params = new Bundle();
            params.putString(AnalyticsEvents.baseUrl, WordPressApi.baseUrl);
            analytics.logEvent(AnalyticsEvents.mainScreen, params);
        } catch (Exception ex) { }
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Registers this activity under its class name so RadioPlayback's callbacks reach it. This
        // must happen before playback is started from this screen.
        RadioPlayback.register(getLocalClassName(), this);
        station = PrefsHelper.getCurrentStation(this);
        fullscreen = false;
        radioWidth = findViewById(R.id.bg_radio_full).getWidth();
        moreButton = findViewById(R.id.bg_radio_more);
        playButton = findViewById(R.id.bg_radio_play);
        playFullButton = findViewById(R.id.btn_play_full);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.menu_weather).setOnClickListener(this);
        findViewById(R.id.send_message).setOnClickListener(this);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.big_preporuka).setOnClickListener(this);
        playButton.setOnClickListener(this);
        findViewById(R.id.bg_radio_full).setOnClickListener(this);
        // Playback may already be running from an earlier session, so the toggles start in the
        // player's actual state.
        if (RadioPlayback.isPlaying()) {
            playButton.setSelected(true);
            playFullButton.setSelected(true);
        }
        moreButton.setOnClickListener(this);
        playFullButton.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_menu).setOnClickListener(this);
        findViewById(R.id.btn_big_portal).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
        // This order must match RadioStation indices, since onClick and refreshStationButtons turn
        // list positions into stations and back.
        bigButtons = new ArrayList<>();
        bigButtons.add((ImageButton) findViewById(R.id.btn_big_1));
        bigButtons.add((ImageButton) findViewById(R.id.btn_big_2));
        bigButtons.add((ImageButton) findViewById(R.id.btn_big_3));
        bigButtons.add((ImageButton) findViewById(R.id.btn_big_4));
        bigButtons.add((ImageButton) findViewById(R.id.btn_big_rock));
        bigButtons.add((ImageButton) findViewById(R.id.btn_big_balade));
        bigButtons.add((ImageButton) findViewById(R.id.btn_big_folk));
        mainBigButtons = new ArrayList<>();
        mainBigButtons.add((ImageButton) findViewById(R.id.btn_big_1_main));
        mainBigButtons.add((ImageButton) findViewById(R.id.btn_big_2_main));
        mainBigButtons.add((ImageButton) findViewById(R.id.btn_big_3_main));
        mainBigButtons.add((ImageButton) findViewById(R.id.btn_big_4_main));
        mainBigButtons.add((ImageButton) findViewById(R.id.btn_big_rock_main));
        mainBigButtons.add((ImageButton) findViewById(R.id.btn_big_balade_main));
        mainBigButtons.add((ImageButton) findViewById(R.id.btn_big_folk_main));
        for (ImageButton b : bigButtons) {
            b.setOnClickListener(this);
        }
        for (ImageButton b : mainBigButtons) {
            b.setOnClickListener(this);
        }
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.addDrawerListener(this);
        menuList = (ExpandableListView) findViewById(R.id.navigationmenu);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupNavigation(navigationView);
        }
        menuList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // Finds the subcategory through the parent category at the same group position, so
            // menu group positions must line up with categoryList indices.
            Category newCategory = subCategoryList.get(categoryList.get(groupPosition)).get(childPosition);
            ArticleListFragment fragment = ArticleListFragment.newInstance(categoryList.get(groupPosition).getId(), newCategory.getId(), newCategory.getName());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_main, fragment);
            transaction.commit();
            updateTabs(0);
            drawer.closeDrawer(Gravity.LEFT);
            return true;
        });
        // Fixed menu positions: 0 home, 10 message, 11 weather, 12 settings; all others are news categories
        menuList.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            // Returning true consumes the click, so the list never expands a group by itself.
            // Expansion happens only through MenuAdapter's toggle callback and expandedGroup.
            if (groupPosition == 0) {
                HomeFragment fragment = HomeFragment.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_main, fragment);
                transaction.commit();
                updateTabs(1);
            } else if (groupPosition == 10) {
                WriteUsFragment fragment = WriteUsFragment.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_main, fragment);
                transaction.commit();
                updateTabs(2);
            } else if (groupPosition == 11) {
                WeatherFragment fragment = WeatherFragment.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_main, fragment);
                transaction.commit();
                updateTabs(4);
            } else if (groupPosition == 12) {
                startActivity(new Intent(this, SettingsActivity.class));
            } else {
                // Any position other than the fixed ones is read as an index into categoryList.
                // The adapter must place real categories at those same positions.
                Category newCategory = categoryList.get(groupPosition);

                try {
                    Bundle params = new Bundle();
                    params.putString(AnalyticsEvents.menuItemTitle, newCategory.getName());
                    analytics.logEvent(AnalyticsEvents.menuItemSelected, params);
                } catch (Exception ex) { }

                ArticleListFragment fragment = ArticleListFragment.newInstance(newCategory.getParentId(), newCategory.getId(), newCategory.getName());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_main, fragment);
                transaction.commit();
                // The JA_TAKO_MISLIM category also has a bottom tab, so choosing it from the menu
                // highlights tab 3 just as the tab itself does.
                if (categoryList.get(groupPosition).getId() == NewsCategory.JA_TAKO_MISLIM.getId())
                    updateTabs(3);
                else
                    updateTabs(0);
                drawer.closeDrawer(Gravity.LEFT);
                // Collapses any open group after navigating, so the menu is folded the next time
                // the drawer opens.
                if (expandedGroup != -1) {
                    menuList.collapseGroup(expandedGroup);
                    expandedGroup = -1;
                }
                return true;
            }
            drawer.closeDrawer(Gravity.LEFT);
            return true;
        });
        navigationView.getHeaderView(0).findViewById(R.id.btn_close_menu).setOnClickListener(this);
        // Shows the home fragment as the starting content, with its tab highlighted.
        HomeFragment fragment = HomeFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_main, fragment);
        transaction.commit();
        updateTabs(1);
    }

    @Override
    protected void onPause() {
        try {
            // Releases the visualizer while the screen is not visible. setupVisualizer binds it
            // again in onResume if playback is running. A failed release is ignored.
            if (visualizer != null)
                visualizer.release();
        } catch (Exception ex) {

        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the toggles, the visualizer and the station highlight back into line with the
        // player, which may have changed while this screen was paused.
        if (RadioPlayback.isPlaying()) {
            playButton.setSelected(true);
            playFullButton.setSelected(true);
            setupVisualizer();
        } else {
            playButton.setSelected(false);
            playFullButton.setSelected(false);
        }
        refreshStationButtons();
    }

    @Override
    public void onArticleSelected(ChannelInfo article) {
        // Only the article id is passed. ArticleActivity works out the rest from it.
        Intent scr = new Intent(this, ArticleActivity.class);
        scr.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, article.getId());
        startActivity(scr);
    }
}
