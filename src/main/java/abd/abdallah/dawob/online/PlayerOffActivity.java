/*
 * Plays MP3 files from external storage through the shared MainActivity.mediaPlayer, using current
 * as an index into DownloadActivity.list. onCreate either attaches to a track the player already
 * holds (the n_flag extra) or stops the player and loads the entry picked by the id extra. The
 * next, previous and completion handlers rebuild the file path from the index and reload the
 * player, while playCicle refreshes the seek bar and elapsed time once a second through handler.
 * The static flags hearingBackground and mshuffle outlive each instance and decide whether onPause
 * pauses playback and whether a finished track moves on to the next one.
 */
package abd.abdallah.dawob.online;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class PlayerOffActivity extends AppCompatActivity {
    /**
     * One interstitial serves both the tap on view and the back press, and each of them issues a
     * fresh load request on it.
     */
    private InterstitialAd mInterstitialAd;
    private long enqueue;
    /**
     * Used by the volume bar to read and write the STREAM_MUSIC level.
     */
    AudioManager am;
    ImageView download ;
    TextView name;
    ImageView play ;
    ImageView next ;
    ImageView previous ;
    ImageView repeat ;
    ImageView hearing;
    /**
     * When false, onPause pauses a playing track. Because it is static, the choice lasts for the
     * whole process and carries over to later instances of this activity.
     */
    public static boolean hearingBackground=true;
    /**
     * When true, the completion listener moves to the next list entry once a track ends. Nothing
     * here reorders the list.
     */
    public static boolean mshuffle =true;

    ImageView mhearing;
    SeekBar seekBar;
    SeekBar volume;
    TextView ctime;
    TextView ttime;
    ImageView shuffle;
    /**
     * Index into DownloadActivity.list of the track that is shown. It is copied to
     * MainActivity.current each time it changes.
     */
    int current;
    private AdView mAdView;
    View view;
    /**
     * Built on the main thread during construction, so the runnables that playCicle posts run
     * there and can update views.
     */
    Handler handler = new Handler();
    // Set when onPause paused a playing track, so onResume restarts only that.
    boolean pausedOnLeave;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        MainActivity.offline=true;
        name = findViewById(R.id.textView2);
       play= findViewById(R.id.imageView);
        next= findViewById(R.id.imageView2);
        previous = findViewById(R.id.imageView3);
        repeat = findViewById(R.id.imageView4);
        hearing = findViewById(R.id.imageView11);
        // The hearing and download icons are hidden and get no listener in this activity.
        hearing.setVisibility(View.INVISIBLE);
        download = findViewById(R.id.imageView12);
        shuffle = findViewById(R.id.imageView20);
        mhearing = findViewById(R.id.imageView21);
        seekBar= findViewById(R.id.seekBar);
        volume  = findViewById(R.id.seekBar2);
        ctime = findViewById(R.id.textView3);
        ttime =findViewById(R.id.textView4);
        view = findViewById(R.id.view);
        download.setVisibility(View.INVISIBLE);
        // The SDK is initialised before the interstitial is created and before any ad is
        // requested.
        MobileAds.initialize(this,getResources().getString(R.string.admob_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.InterstitialAd_id));

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
        // The banner is shown only after an ad loads. On failure it is set to GONE, so it takes no
        // space in the layout.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mAdView.setVisibility(View.GONE);
            }
        });
        // The volume bar maps 1:1 to system music volume steps. For example, if the stream maximum
        // is 15 and the current level is 7, the bar starts at 7 of 15.
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        volume.setMax(maxVolume);
        volume.setProgress(curVolume);

        // The listener is attached only after the initial setProgress, so setting the starting
        // value does not write back to the system.
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flag 0 changes the level without showing the system volume panel.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // With n_flag the player already holds the track, so only the UI is refreshed and nothing
        // is reloaded. The index comes from the c extra.
        if (getIntent().getBooleanExtra("n_flag",false)){
            current = getIntent().getIntExtra("c",0);
            name.setText(DownloadActivity.list.get(current));
            // The maximum is the duration in milliseconds, so seek bar progress matches
            // mediaPlayer.seekTo positions one to one.
            seekBar.setMax(MainActivity.mediaPlayer.getDuration());
            ttime.setText(gettotaltime(MainActivity.mediaPlayer));
            playCicle();
            Utils.playing =true;
            MainActivity.current=current;
            MainActivity.fab.setVisibility(View.VISIBLE);

        }else{
            // setDataSource needs the player in its idle state, so stop and reset come first. The
            // stream type is then set on the reset player.
            MainActivity.mediaPlayer.stop();
            MainActivity.mediaPlayer.reset();
            MainActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            current = getIntent().getIntExtra("id",0);



            // The path is the external storage root, then /Quran/, then the name string resource,
            // then the list entry, then .mp3. Checking that the file exists first means a missing
            // file produces a toast rather than an IOException.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Quran/"+getResources().getString(R.string.اسم_الشيخ) +"/"+DownloadActivity.list.get(current)+".mp3");
            if (file.exists()) {
                try {
                    MainActivity.mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/Quran/"+getResources().getString(R.string.اسم_الشيخ) +"/"+DownloadActivity.list.get(current)+".mp3");
                    // prepare is synchronous and blocks the main thread until the file is ready.
                    // getDuration is read only after it returns.
                    MainActivity.mediaPlayer.prepare();
                    MainActivity.mediaPlayer.start();
                    Utils.playing = true;
                    MainActivity.fab.setVisibility(View.VISIBLE);
                    name.setText(DownloadActivity.list.get(current));
                    MainActivity.current = current;
                    seekBar.setMax(MainActivity.mediaPlayer.getDuration());
                    ttime.setText(gettotaltime(MainActivity.mediaPlayer));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else{
                Toast.makeText(PlayerOffActivity.this, "السوره غير موجوده", Toast.LENGTH_SHORT).show();
            }
            // Both branches start the refresh loop exactly once per onCreate.
            playCicle();

        }

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows the player's live isPlaying state, not a stored flag, so it
                // stays correct after playback changes elsewhere.
                if (MainActivity.mediaPlayer.isPlaying()) {
                    MainActivity.mediaPlayer.pause();
                    play.setImageResource(R.drawable.ic_play_arrow);
                }
                else{
                    MainActivity.mediaPlayer.start();
                    play.setImageResource(R.drawable.ic_pause);

                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list does not wrap around. At the last index only a toast is shown.
                if(current == DownloadActivity.list.size() -1){
                    Toast.makeText(getApplicationContext(), "لا يوجد سوره اخرى", Toast.LENGTH_SHORT).show();
                }
                else{
                    MainActivity.mediaPlayer.stop();
                    MainActivity.mediaPlayer.reset();
                    // The index advances before the file check, so when the file is missing the
                    // title still moves to that entry while the player stays idle.
                    current++;
                    MainActivity.current=current;
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Quran/"+getResources().getString(R.string.اسم_الشيخ) +"/"+DownloadActivity.list.get(current)+".mp3");
                    if (file.exists()) {
                        try {
                            MainActivity.mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/Quran/" + getResources().getString(R.string.اسم_الشيخ) +"/"+DownloadActivity.list.get(current)+".mp3");
                            MainActivity.mediaPlayer.prepare();
                            MainActivity.mediaPlayer.start();
                            Utils.playing = true;
                            MainActivity.fab.setVisibility(View.VISIBLE);
                            seekBar.setMax(MainActivity.mediaPlayer.getDuration());
                            ttime.setText(gettotaltime(MainActivity.mediaPlayer));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(PlayerOffActivity.this, "السوره غير موجوده", Toast.LENGTH_SHORT).show();
                    }

                    // Progress is reset at once for the new track. playCicle overwrites it on its
                    // next tick anyway.
                    seekBar.setProgress(0);
                    name.setText(DownloadActivity.list.get(current));
                }
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the next handler but stops at index 0.
                if (current == 0) {
                    Toast.makeText(PlayerOffActivity.this, "لا يوجد سوره اخرى", Toast.LENGTH_SHORT).show();

                } else {
                    MainActivity.mediaPlayer.stop();
                    MainActivity.mediaPlayer.reset();


                    current--;
                    MainActivity.current=current;



                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Quran/"+getResources().getString(R.string.اسم_الشيخ) +"/"+DownloadActivity.list.get(current)+".mp3");
                    if (file.exists()) {
                        try {
                            MainActivity.mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/Quran/" + getResources().getString(R.string.اسم_الشيخ) +"/"+DownloadActivity.list.get(current)+".mp3");
                            MainActivity.mediaPlayer.prepare();
                            MainActivity.mediaPlayer.start();
                            Utils.playing = true;
                            MainActivity.fab.setVisibility(View.VISIBLE);
                            seekBar.setMax(MainActivity.mediaPlayer.getDuration());
                            ttime.setText(gettotaltime(MainActivity.mediaPlayer));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(PlayerOffActivity.this, "السوره غير موجوده", Toast.LENGTH_SHORT).show();
                    }

                    seekBar.setProgress(0);
                    name.setText(DownloadActivity.list.get(current));
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls from playCicle arrive with fromUser
                // false, so they do not feed back into seekTo.
                if (fromUser) {
                    MainActivity.mediaPlayer.seekTo(progress);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows ic_repeat_one while looping is on. The completion handler skips
                // auto-advance while looping is set.
                if(MainActivity.mediaPlayer.isLooping()){
                    MainActivity.mediaPlayer.setLooping(false);
                    repeat.setImageResource(R.drawable.ic_repeat);
                }
                else{
                    MainActivity.mediaPlayer.setLooping(true);
                    repeat.setImageResource(R.drawable.ic_repeat_one);
                }

            }
        });

        mhearing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value takes effect the next time onPause runs.
                if(hearingBackground)
                {
                    hearingBackground =false;
                    Toast.makeText(PlayerOffActivity.this, "تم الغاء عمل البرنامج في الخلفيه", Toast.LENGTH_SHORT).show();
                }
                else{
                    hearingBackground =true;
                    Toast.makeText(PlayerOffActivity.this, "تم تشغيل عمل البرنامج في الخلفيه", Toast.LENGTH_SHORT).show();
                }
            }
        });

        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is read by the completion listener when the current track ends.
                if(mshuffle)
                {
                    Toast.makeText(PlayerOffActivity.this, "تم ايقاف التشغيل التلقائي", Toast.LENGTH_SHORT).show();
                    mshuffle =false;
                }
                else{

                    Toast.makeText(PlayerOffActivity.this, "تم تفعيل الشغيل التلقائي", Toast.LENGTH_SHORT).show();
                    mshuffle =true;
                }

            }
        });

        // The player holds a single completion listener, so this replaces any set earlier. It
        // works with this activity's current index and views.
        MainActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // For example, with 5 entries and current at 3, a finished track loads index 4. At
                // index 4 a toast is shown and playback stays stopped. If mshuffle is false,
                // nothing further happens.
                if(!MainActivity.mediaPlayer.isLooping()) {
                    if (current == DownloadActivity.list.size() - 1) {
                        Toast.makeText(getApplicationContext(), "لا يوجد سوره اخرى", Toast.LENGTH_SHORT).show();
                    } else {
                        // Auto-advance to the next downloaded surah
                        if (mshuffle){
                            MainActivity.mediaPlayer.stop();
                            MainActivity.mediaPlayer.reset();
                            current++;
                            MainActivity.current=current;
                            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Quran/"+getResources().getString(R.string.اسم_الشيخ) +"/"+DownloadActivity.list.get(current)+".mp3");
                            if (file.exists()) {
                                try {
                                    MainActivity.mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/Quran/" + getResources().getString(R.string.اسم_الشيخ) +"/"+DownloadActivity.list.get(current)+".mp3");
                                    MainActivity.mediaPlayer.prepare();
                                    MainActivity.mediaPlayer.start();
                                    Utils.playing = true;
                                    MainActivity.fab.setVisibility(View.VISIBLE);
                                    seekBar.setMax(MainActivity.mediaPlayer.getDuration());
                                    ttime.setText(gettotaltime(MainActivity.mediaPlayer));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(PlayerOffActivity.this, "السوره غير موجوده", Toast.LENGTH_SHORT).show();
                            }
                            seekBar.setProgress(0);
                            name.setText(DownloadActivity.list.get(current));
                        }
                    }
                }
            }
        });

       view.setOnClickListener(new View.OnClickListener() {
          @Override
           public void onClick(View v) {

                // isLoaded reports whatever ad is ready at that moment. When none is ready,
                // aboutActivity opens directly.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
               if (mInterstitialAd.isLoaded())
                   {
                   mInterstitialAd.show();

                    // The listener is set after show, and it opens aboutActivity once the ad is
                    // dismissed.
                    mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                           startActivity(new Intent(PlayerOffActivity.this,aboutActivity.class));
                    }
                    });

                    }
                   else
                   {
                       startActivity(new Intent(PlayerOffActivity.this,aboutActivity.class));
                   }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Requests an ad and calls show, then the default back handling finishes the activity.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.show();
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // With hearingBackground true, which is the default, playback keeps running after the
        // activity is hidden.
        if (!hearingBackground && MainActivity.mediaPlayer.isPlaying()) {
            MainActivity.mediaPlayer.pause();
            pausedOnLeave = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only a track that onPause paused, not one the user paused or one still missing.
        if (pausedOnLeave) {
            pausedOnLeave = false;
            MainActivity.mediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending playCicle runnable, which ends the once-a-second
        // loop. Without this the loop would keep touching this activity's views after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    // Refreshes the seek bar and elapsed time once a second
    public void playCicle() {
        // Each call posts the next run 1000 ms later on the main thread, so the refresh keeps
        // going by itself once started, until onDestroy removes it.
        seekBar.setProgress(MainActivity.mediaPlayer.getCurrentPosition());
        // The elapsed time uses the same mm:ss format as the total in ttime.
        ctime.setText(getcurrenttime(MainActivity.mediaPlayer));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCicle();
            }
        }, 1000);
    }

    /**
     * Formats milliseconds as mm:ss by taking whole minutes, then subtracting those minutes in
     * seconds from the total seconds. For example, 125000 ms gives 2 minutes and 125 - 120 = 5
     * seconds, so "02:05". Minutes are not capped, so 3700000 ms gives "61:40".
     */
    public String getcurrenttime(MediaPlayer Player) {
        int position = Player.getCurrentPosition();
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(position),
                TimeUnit.MILLISECONDS.toSeconds(position) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position))
        );
    }

    /**
     * Same arithmetic as getcurrenttime, applied to the track's full duration.
     */
    public String gettotaltime(MediaPlayer Player) {
        int duration = Player.getDuration();
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }
}
