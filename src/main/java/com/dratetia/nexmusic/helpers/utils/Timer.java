package com.dratetia.nexmusic.helpers.utils;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dratetia.nexmusic.IApolloService;
import com.dratetia.nexmusic.R;
import com.dratetia.nexmusic.service.ApolloService;
import com.dratetia.nexmusic.ui.adapters.PagerAdapter;
import com.dratetia.nexmusic.ui.fragments.AudioPlayerFragment;

/**
 * Sleep-timer screen: the user picks 0 to 60 minutes on the seek bar and starts a countdown with
 * the toggle. When it reaches zero, playback is stopped through the shared MusicUtils.mService and
 * a dialog is shown.
 */
public class Timer extends FragmentActivity implements ServiceConnection {

    /**
     * Hard cap on the max time for the timer, in minutes.
     */
    private static final int MAX_TIMER_MINUTES = 60;

    private static final String TAG = "TimerActivity";
    /**
     * Kept so the inner runnable can build the dialog on this activity.
     */
    private final Context context = this;
    private TextView clockText;
    private ToggleButton button;
    private SeekBar seekbar;
    // Time start.
    private long starttime = 0;
    // Time left.
    private long timeLeft = 0;
    /**
     * Created on the main thread with the activity, so posted ticks run there and may touch the
     * views.
     */
    private Handler handler = new Handler();
    private Runnable run = new ClockRunnable();

    // The notification used for the alarm.
    private Uri notification = RingtoneManager
        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    private Ringtone ringtone;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer);

        // Setup timer interface.
        clockText = findViewById(R.id.timer_textView);
        button = findViewById(R.id.timer_start_button);
        button.setOnCheckedChangeListener(new ClockButtonListener());
        seekbar = findViewById(R.id.timer_seekbar);
        // The seek bar's units are minutes, matching the conversion in onProgressChanged.
        seekbar.setMax(MAX_TIMER_MINUTES);
        seekbar.setOnSeekBarChangeListener(new ClockSeekBarListener());

        // Setup the alarm.
        ringtone = RingtoneManager.getRingtone(getApplicationContext(),
            notification);

        // Connect to the playback service.
        bindService(new Intent(this, ApolloService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(run);
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MusicUtils.mService = IApolloService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MusicUtils.mService = null;
    }

    /**
     * Updates the clock text with the current time left.
     * @param time Time in ms.
     */
    private void updateClock(long time) {
        // Convert ms to secs.
        int seconds = (int) (time / 1000);
        // Convert secs to mins.
        int minutes = seconds / 60;
        // Account for remaining seconds, beyond a full min.
        seconds = seconds % 60;

        // Set the clock text.
        clockText.setText(String.format("%02d:%02d", minutes, seconds));
    }

    /**
     * Updates the seek bar with the current time left.
     * @param time Time in ms.
     */
    private void updateSeek(long time) {
        // Convert ms to secs.
        int seconds = (int) (time / 1000);
        // Convert secs to mins.
        int minutes = seconds / 60;

        // Set the seek bar.
        seekbar.setProgress(minutes);
    }

    /**
     * If the music is playing, stops playback.
     */
    private void stopPlayback() {
        try {
            // mService is null until the service connects, and then nothing happens.
            if (MusicUtils.mService != null) {
                if (MusicUtils.mService.isPlaying())
                    MusicUtils.mService.stop();
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initialize the viewpager using my custom pageradapter.
     */
    public void initPager() {
        final PagerAdapter mPagerAdapter = new PagerAdapter(getFragmentManager());
        Bundle bundle = new Bundle();
        bundle.putString("mimetype", MediaStore.Audio.Playlists.CONTENT_TYPE);
        bundle.putLong(BaseColumns._ID, -3);
        mPagerAdapter.addFragment(new AudioPlayerFragment());

        final ViewPager mViewPager = findViewById(R.id.viewPager);
        mViewPager.setPageMargin(getResources().getInteger(
            R.integer.viewpager_margin_width));
        // The limit equals the page count, so no page is ever destroyed while offscreen.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(1);

        // Set the theme chooser
        ThemeUtils.initThemeChooser(this, mViewPager, "playing_container", 0);

        // Set the margin drawable
        ThemeUtils.setMarginDrawable(this, mViewPager, "viewpager_margin");
    }

    /**
     * Listens for when the timer button is pressed, and starts or stops the timer.
     */
    private final class ClockButtonListener
            implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // The first tick runs at once and already subtracts 500 ms, so starting with timeLeft
            // at 0 ends the timer immediately.
            if (isChecked) {
                // startTime is in millis.
                starttime = System.currentTimeMillis();

                // Start timer.
                handler.postDelayed(run, 0);

            } else {

                // Pause timer.
                handler.removeCallbacks(run);
            }
        }
    }

    /**
     * Main timer runnable.
     */
    private final class ClockRunnable implements Runnable {

        /**
         * Each tick removes a fixed 500 ms from timeLeft and reposts itself 500 ms later, so two
         * ticks make one displayed second.
         */
        @Override
        public void run() {
            // Update time left. Subtract approx 0.5 secs.
            timeLeft = timeLeft - 500;

            // Update clock.
            Log.d(TAG, "Runnable updating the clock.");
            // The clock floors as well: 59 999 ms shows "00:59", and -500 ms shows "00:00".
            updateClock(timeLeft);

            // Update seekbar.
            Log.d(TAG, "Runnable updating the seekbar.");
            // The seek bar is set from code here, so fromUser is false and the seek listener
            // leaves timeLeft alone. The bar floors to whole minutes: 90 000 ms gives progress 1.
            updateSeek(timeLeft);

            // Check if timer is up yet.
            if (timeLeft > 0) {

                // Reset handler.
                handler.postDelayed(this, 500);
            } else {
                // Stop handler.
                handler.removeCallbacks(run);

                // Disable checked button, reset state.
                button.setChecked(false);

                // Stop the music playback.
                stopPlayback();

                // Show the dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("Good Night!");
                // The dialog cannot be dismissed with Back. Its "Ok" button only closes it.
                alert.setCancelable(false);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int whichButton) {
                      }
                });
                alert.show();
            }
        }

    }

    /**
     * Listens for when the timer seekbar is changed.
     */
    private final class ClockSeekBarListener
            implements SeekBar.OnSeekBarChangeListener {

        /**
         * Progress is in minutes, up to MAX_TIMER_MINUTES, so 60 becomes 3 600 000 ms, which fits
         * in an int. Only user drags write timeLeft. Otherwise updateSeek's setProgress would
         * round the running countdown down to whole minutes.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Only update if the seekbar was used
            if (fromUser) {
                // Convert progress to ms.
                timeLeft =  progress * 60 * 1000;

                // Update the clock.
                Log.d(TAG, "Seekbar updating the clock: " + timeLeft);
                updateClock(timeLeft);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    }
}
