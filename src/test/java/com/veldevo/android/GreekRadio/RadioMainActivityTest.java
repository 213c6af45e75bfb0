/*
 * Robolectric tests that drive the real activity through its tabs, lists, player and menu. Before
 * each test, every station's stream URL is registered with ShadowMediaPlayer. Each test then calls
 * start with a battery plug state and reaches the fragments through the fields they set on the
 * application object. The main looper is paused, so helpers idle it by hand to run posted work and
 * preparation delays. List filters publish from another thread, so waitUntil polls. The assertions
 * rely on the bundled station data: five stations with ids 1 to 5, in file order.
 */
package com.veldevo.android.GreekRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RadioMainActivityTest {

    /**
     * Set by start; exit reads activity, so every test must call start first.
     */
    private ActivityController<RadioMainActivity> controller;
    private RadioMainActivity activity;
    private ApplicationController app;

    @Before
    public void streams() {
        // Robolectric's MediaPlayer stands in for each station's stream server
        for (RadioStation station : RadioStation.loadStations(RuntimeEnvironment.getApplication())) {
            // Each stream reports a duration of 3600000 ms (one hour) and prepares after 100 ms,
            // which is why a play needs the main looper idled about 100 ms before "Stop" shows.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.getStationStreamURL()),
                    new ShadowMediaPlayer.MediaInfo(3600000, 100));
        }
    }

    @After
    public void exit() {
        // exitReleasesThePlayerAndForgetsThePlayingStation destroys the activity itself; this
        // check keeps it from being destroyed twice.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
    }

    // as the start does: the phone's battery broadcast, then the launcher activity
    private void start(int plugged) {
        // Sent sticky so it is still held when the activity asks for the battery state during
        // setup.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(plugged));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(RadioMainActivity.class, launch).setup();
        activity = controller.get();
        app = (ApplicationController) activity.getApplication();
        // Runs work the activity posted during setup, which a paused looper would otherwise hold
        // back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent battery(int plugged) {
        // A plugged value of 0 means not charging; any nonzero source such as BATTERY_PLUGGED_AC
        // means charging.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    // lets the main looper and the list filters' thread run until the condition holds
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds. The real sleep lets the filter thread
        // finish, and idleFor then runs the result it posted to the main looper.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    private static void tap(ListView list, int position) {
        // Builds a fresh row for the position and passes the position as the id too; the click
        // reaches the fragment's onListItemClick through ListFragment.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void longPress(ListView list, int position) {
        // Calls the listener directly with a null view; the favorites listener reads only the
        // position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private static String stationId(ListView list, int position) {
        return ((RadioStation) list.getAdapter().getItem(position)).getStationId();
    }

    private static EditText search(Fragment fragment) {
        return (EditText) fragment.getView().findViewById(R.id.search);
    }

    private Set<String> savedFavorites() {
        // An empty set when nothing has been saved yet.
        return activity.getSharedPreferences(activity.getAppPreferencesFileName(), Context.MODE_PRIVATE)
                .getStringSet("favorites", new HashSet<String>());
    }

    // Robolectric draws no frames, so the pager's smooth scroll is run to its end as the screen's
    // frames would; this also lets a chosen stream get prepared
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.viewPager.computeScroll();
        activity.viewPager.computeScroll();
        // This last 100 ms matches the preparation delay set in streams(), so the prepared stream
        // can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // plays the station at the position of the Radios list, until its stream is prepared
    private void playFromRadios(int position) {
        // The fragment is found through the application object, where it put itself in onCreate.
        tap(app.channelsListFragment.getListView(), position);
        settle();
    }

    private boolean deleteActionVisible() {
        // Runs pending main-looper work first, so the toolbar menu reflects the latest
        // invalidateOptionsMenu before its item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.action_delete_favorites).isVisible();
    }

    // opens the player's sleep timer dialog
    private AlertDialog sleepTimerDialog() {
        app.radioPlayerFragment.sleepTimerButton.performClick();
        // The click must show the dialog right away for it to be the latest one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsTheToolbarAndTheThreeTabsAndCreatesTheTracker() {
        start(0);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        String[] names = {"Favorites", "Radios", "Player"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        // The first page shown is Favorites, at index 0.
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(app.getTracker());
        assertNotNull(RadioMainActivity.interstitial);
    }

    @Test
    public void radiosTabListsEveryStation() {
        start(0);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals(1, activity.viewPager.getCurrentItem());
        ListView list = app.channelsListFragment.getListView();
        // All five stations are listed; row 2 is the third station in the file.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("White Tower Talk", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("News and talk", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("Thessaloniki", ((TextView) row.findViewById(R.id.location)).getText().toString());
    }

    @Test
    public void searchNarrowsTheRadiosListAndClearingBringsAllBack() throws InterruptedException {
        start(0);
        final ListView list = app.channelsListFragment.getListView();
        // "THESS" matches station 3 only through its location, Thessaloniki, so the search also
        // looks at location and ignores case.
        search(app.channelsListFragment).setText("THESS");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("3", stationId(list, 0));
        search(app.channelsListFragment).setText("");
        waitUntil(() -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void filterMatchesNameAndContentAndAlwaysStartsFromTheFullList() throws InterruptedException {
        start(0);
        final ListView list = app.channelsListFragment.getListView();
        // "music" matches stations 2 and 4. "Rock" then matches only 5, which was not among them,
        // which shows each search starts from the full list.
        search(app.channelsListFragment).setText("music");
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("2", "4"), Arrays.asList(stationId(list, 0), stationId(list, 1)));
        search(app.channelsListFragment).setText("Rock");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("5", stationId(list, 0));
    }

    @Test
    public void tappingAStationPlaysItInThePlayer() {
        start(0);
        tap(app.channelsListFragment.getListView(), 2);
        // The page switch and labels take effect at once, while the stream shows "Loading..."
        // until its 100 ms preparation has run.
        assertEquals(2, activity.viewPager.getCurrentItem());
        RadioPlayerFragment player = app.radioPlayerFragment;
        assertEquals("White Tower Talk", player.lblName.getText().toString());
        assertEquals("Thessaloniki", player.lblLocation.getText().toString());
        assertEquals("News and talk", player.lblContent.getText().toString());
        assertEquals("Loading...", player.playStopButton.getText().toString());

        settle();
        assertEquals("Stop", player.playStopButton.getText().toString());
        assertTrue(RadioMainActivity.mp.isPlaying());
        ListView list = app.channelsListFragment.getListView();
        // Only the playing station's row shows its icon; row 0 keeps it invisible.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.stationPlayingIcon).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.stationPlayingIcon).getVisibility());
    }

    @Test
    public void playStopButtonStopsAndRestartsTheStream() {
        start(0);
        playFromRadios(0);
        RadioPlayerFragment player = app.radioPlayerFragment;
        player.playStopButton.performClick();
        assertEquals("Play", player.playStopButton.getText().toString());
        assertFalse(RadioMainActivity.mp.isPlaying());

        // Restarting prepares the stream again, so "Loading..." shows until the looper idles past
        // the 100 ms delay.
        player.playStopButton.performClick();
        assertEquals("Loading...", player.playStopButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Stop", player.playStopButton.getText().toString());
        assertTrue(RadioMainActivity.mp.isPlaying());
    }

    @Test
    public void heartTogglesTheStationInTheSavedFavorites() {
        start(0);
        // Row 3 is station "4", Lyra Nights; the heart adds its id to the saved set and fills the
        // icon.
        playFromRadios(3);
        ImageButton heart = app.radioPlayerFragment.addToFavoritesButton;
        heart.performClick();
        assertEquals(new HashSet<String>(Arrays.asList("4")), savedFavorites());
        assertEquals(R.drawable.ic_favorite_black_48dp, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // A second press removes the id again and restores the outline icon.
        heart.performClick();
        assertTrue(savedFavorites().isEmpty());
        assertEquals(R.drawable.ic_favorite_border_black_48dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favoritesTabListsTheFavoritesInListOrderAndPlaysThem() throws InterruptedException {
        start(0);
        final ListView empty = app.favoritesListFragment.getListView();
        // Waits because onCreateView's filter("") publishes its empty result asynchronously.
        waitUntil(() -> empty.getAdapter().getCount() == 0);

        // Station 4 is favorited before station 1.
        playFromRadios(3);
        app.radioPlayerFragment.addToFavoritesButton.performClick();
        playFromRadios(0);
        app.radioPlayerFragment.addToFavoritesButton.performClick();

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        settle();
        final ListView list = app.favoritesListFragment.getListView();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The favorites still come out as "1", "4", in station file order and not in the order
        // they were added.
        assertEquals(Arrays.asList("1", "4"), Arrays.asList(stationId(list, 0), stationId(list, 1)));

        // The lower-case "lyra" matches Lyra Nights; tapping filtered row 0 plays station "4".
        search(app.favoritesListFragment).setText("lyra");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        tap(list, 0);
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals("4", activity.selectedToPlayStationId);
        assertEquals("Lyra Nights", app.radioPlayerFragment.lblName.getText().toString());
    }

    @Test
    public void longPressMarksFavoritesAndDeleteRemovesThem() throws InterruptedException {
        start(0);
        // Writes the favorites straight into preferences and then refilters, so the adapter picks
        // up the new set without the heart.
        activity.getSharedPreferences(activity.getAppPreferencesFileName(), Context.MODE_PRIVATE).edit()
                .putStringSet("favorites", new HashSet<String>(Arrays.asList("1", "4"))).apply();
        app.favoritesListFragment.adapter.getFilter().filter("");
        final ListView list = app.favoritesListFragment.getListView();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertFalse(deleteActionVisible());

        longPress(list, 0);
        assertEquals(new HashSet<String>(Arrays.asList("1")), activity.listOfFavoritesToDelete);
        // A marked row is drawn on a solid 0xFF3F51B5 background.
        assertEquals(0xFF3F51B5, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());
        assertTrue(deleteActionVisible());

        // A second long press on the same row unmarks it and hides the delete action.
        longPress(list, 0);
        assertTrue(activity.listOfFavoritesToDelete.isEmpty());
        assertFalse(deleteActionVisible());

        longPress(list, 0);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete_favorites, 0);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("4", stationId(list, 0));
        assertEquals(new HashSet<String>(Arrays.asList("4")), savedFavorites());
        assertFalse(deleteActionVisible());
    }

    @Test
    public void sleepTimerCountsDownAndStopsTheStreamAtZero() throws InterruptedException {
        start(0);
        playFromRadios(0);
        final RadioPlayerFragment player = app.radioPlayerFragment;
        // Choosing the first timer entry starts the countdown. Setting 2 seconds shortens the
        // wait: the label passes " 0:01" while the stream still plays, then the stream stops at
        // zero.
        sleepTimerDialog().getListView().performItemClick(null, 0, 0);
        assertTrue(activity.sleepTimerIsActive);
        assertEquals(View.VISIBLE, player.sleepTimerTimeRemaining_TextView.getVisibility());
        activity.sleepTimerSecondsRemaining = 2;

        waitUntil(() -> player.sleepTimerTimeRemaining_TextView.getText().toString().equals(" 0:01"));
        assertTrue(RadioMainActivity.mp.isPlaying());
        waitUntil(() -> player.playStopButton.getText().toString().equals("Play"));
        assertFalse(RadioMainActivity.mp.isPlaying());
        assertFalse(activity.sleepTimerIsActive);
    }

    @Test
    public void stopTimerCancelsARunningSleepTimer() {
        start(0);
        playFromRadios(0);
        // Dialog item 2 sets 60 * 60 = 3600 seconds.
        sleepTimerDialog().getListView().performItemClick(null, 2, 2);
        assertEquals(60 * 60, activity.sleepTimerSecondsRemaining);

        AlertDialog dialog = sleepTimerDialog();
        // While a timer runs, the dialog offers "Stop Timer" as item 3.
        assertEquals("Stop Timer", dialog.getListView().getAdapter().getItem(3).toString());
        dialog.getListView().performItemClick(null, 3, 3);
        assertFalse(activity.sleepTimerIsActive);
        assertEquals(View.GONE, app.radioPlayerFragment.sleepTimerTimeRemaining_TextView.getVisibility());
        // Stopping the timer hides its label but leaves the stream playing.
        assertEquals("Stop", app.radioPlayerFragment.playStopButton.getText().toString());
    }

    @Test
    public void screenStaysOnOnlyWhileCharging() {
        // While plugged in to AC, the window keeps FLAG_KEEP_SCREEN_ON set.
        start(BatteryManager.BATTERY_PLUGGED_AC);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // An unplugged broadcast clears the flag once the looper delivers it.
        activity.sendBroadcast(battery(0));
        shadowOf(Looper.getMainLooper()).idle();
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void exitReleasesThePlayerAndForgetsThePlayingStation() {
        start(0);
        playFromRadios(1);
        // The reference is kept because destroy sets the static field to null; the END state that
        // follows shows the player was released.
        MediaPlayer player = RadioMainActivity.mp;
        controller.destroy();
        assertNull(RadioMainActivity.mp);
        assertEquals("", RadioMainActivity.playingStationURL);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
