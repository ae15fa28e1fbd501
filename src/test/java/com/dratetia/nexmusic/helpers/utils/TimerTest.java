/*
 * Robolectric tests that drive the Timer activity from its launcher intent. They check the
 * countdown clock, seek bar, toggle and end dialog, and also the playback service, the pager page
 * and the theme fallback. launch() fills the clock, toggle and seekBar fields, so it must come
 * before any use of them. connectService registers a real ApolloService binder for bindService
 * before launch, so that Timer can connect to it.
 */
package com.dratetia.nexmusic.helpers.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dratetia.nexmusic.IApolloService;
import com.dratetia.nexmusic.R;
import com.dratetia.nexmusic.service.ApolloService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Timer> controller;
    private Timer timer;
    private TextView clock;
    private ToggleButton toggle;
    private SeekBar seekBar;

    /**
     * Checks that the launcher intent targets Timer, builds the activity with setup(), then runs
     * already-posted work so the view lookups see the started activity.
     */
    private Timer launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Timer.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(Timer.class, intent).setup();
        timer = controller.get();
        idle(0);
        clock = timer.findViewById(R.id.timer_textView);
        toggle = timer.findViewById(R.id.timer_start_button);
        seekBar = timer.findViewById(R.id.timer_seekbar);
        return timer;
    }

    /**
     * Advances the paused main looper by millis and runs every task that falls due. idle(0)
     * therefore flushes work that is already posted, and the countdown ticks in these tests are
     * driven this way.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void assertClock(String expected) {
        assertEquals(expected, clock.getText().toString());
    }

    /**
     * setProgress alone reports fromUser false. Calling the registered listener with true mimics a
     * drag, which is what sets the clock (2 gives 02:00).
     */
    private void drag(int minutes) {
        seekBar.setProgress(minutes);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, minutes, true);
    }

    /** Binds Timer to the real service; the library has a ringtone and maybe a track. */
    private IApolloService connectService(boolean withTrack) {
        // A non-music row always exists, so it is the IS_MUSIC filter, not an empty table, that
        // decides whether a track is found.
        addMedia(0);
        // The shadow player prepares only sources that have registered media info. Here the
        // duration is 60000 ms and the preparation delay is 0.
        if (withTrack)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, addMedia(1)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // onBind ignores its intent. Mapping the component to this binder hands Timer the same
        // service that the test controls through the returned proxy.
        IBinder binder = Robolectric.setupService(ApolloService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, ApolloService.class), binder);
        return IApolloService.Stub.asInterface(binder);
    }

    /**
     * The returned uri becomes the data source registered above, and it must match the one
     * openFirstTrack builds from the row id.
     */
    private Uri addMedia(int isMusic) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        return app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void launcherOpensTimer() {
        launch();
        assertClock("00:00");
        // The range is 0 to 60, and drag treats each step as one minute.
        assertEquals(60, seekBar.getMax());
    }

    @Test
    public void onlyUserDragSetsTime() {
        launch();
        drag(2);
        assertClock("02:00");
        // A change made in code arrives with fromUser false and leaves the clock as it was.
        seekBar.setProgress(5);
        assertClock("02:00");
    }

    @Test
    public void countsDownPausesAndEndsWithoutService() {
        launch();
        assertNull(MusicUtils.mService);
        drag(1);
        toggle.setChecked(true);
        // After 1.5 s of a one-minute countdown the clock must read 00:58.
        idle(1500);
        assertClock("00:58");
        // Unchecking pauses the countdown, so five more seconds leave the reading unchanged.
        toggle.setChecked(false);
        idle(5000);
        assertClock("00:58");
        toggle.setChecked(true);
        // A landscape configuration change during the countdown must not stop it from reaching
        // 00:00 within the next 60 s.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle(60000);
        assertClock("00:00");
        // At the end the seek bar is reset and the toggle unchecked.
        assertEquals(0, seekBar.getProgress());
        assertFalse(toggle.isChecked());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Good Night!", shadowOf(dialog).getTitle().toString());
        // The end dialog stays open after back, so it cannot be dismissed that way.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void closingStopsCountdown() {
        launch();
        drag(1);
        toggle.setChecked(true);
        // Destroying the activity mid-countdown must cancel it: a minute later no dialog has been
        // shown.
        controller.destroy();
        idle(60000);
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void timerEndStopsPlayback() throws Exception {
        IApolloService service = connectService(true);
        launch();
        service.play();
        // With no drag the time is 00:00, so the timer ends on the next idle, and that end must
        // pause what play started.
        toggle.setChecked(true);
        idle(0);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertFalse(service.isPlaying());
        // Starting again after the end still leaves playback off.
        toggle.setChecked(true);
        idle(0);
        assertFalse(service.isPlaying());
    }

    @Test
    public void emptyLibraryStaysSilent() throws Exception {
        // Only the non-music row exists, so play finds no track.
        IApolloService service = connectService(false);
        service.play();
        assertFalse(service.isPlaying());
    }

    @Test
    public void pagerShowsPlayerPageThatTogglesPlayback() throws Exception {
        IApolloService service = connectService(true);
        launch().initPager();
        idle(0);
        ViewPager pager = timer.findViewById(R.id.viewPager);
        // A single child means one page was instantiated.
        assertEquals(1, pager.getChildCount());
        assertEquals(timer.getResources().getInteger(R.integer.viewpager_margin_width),
            pager.getPageMargin());
        assertEquals(R.drawable.playing_container,
            shadowOf(pager.getBackground()).getCreatedFromResId());
        View play = pager.getChildAt(0).findViewById(R.id.audio_player_play);
        // The two clicks reach the service through MusicUtils.mService, which is set when Timer
        // connects.
        play.performClick();
        assertTrue(service.isPlaying());
        play.performClick();
        assertFalse(service.isPlaying());
    }

    @Test
    public void themeFallsBackToColour() {
        View view = new View(app);
        // No drawable has this name, so getIdentifier returns 0 and the colour is used.
        ThemeUtils.initThemeChooser(app, view, "no_such_drawable", Color.RED);
        assertEquals(Color.RED, ((ColorDrawable) view.getBackground()).getColor());
    }
}
