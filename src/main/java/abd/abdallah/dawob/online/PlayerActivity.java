/*
 * Streams numbered audio tracks through the shared MainActivity.mediaPlayer and runs the screen
 * that controls it. onCreate either adopts a track the shared player already holds (n_flag set) or
 * resets the player and prepares the URL built from the track number. It then wires the controls:
 * play and pause, next and previous, seeking, volume, repeat, background listening, auto-advance
 * on completion, download and an about screen behind an interstitial ad. Next, previous and
 * auto-advance all stop and reset the player, set the new data source, install prepared and error
 * listeners and call prepareAsync, and they change current and the labels only in onPrepared.
 * playCicle keeps the seek bar and clock in step once a second until onDestroy clears the handler.
 */
package abd.abdallah.dawob.online;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PlayerActivity extends AppCompatActivity {
    /**
     * Audio service handle; the volume bar writes straight to its music stream, so moving it
     * changes the device's music volume, not a per-player level.
     */
    AudioManager am;
    private long enqueue;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Queried again on every next, previous, completion and download action, so each checks the
     * connection at that moment rather than at creation.
     */
    ConnectivityManager manager;
    /**
     * Base address read from resources; a track number n is appended as n, a slash, n padded to
     * three digits, then L.mp3, so 7 gives url + "7/007L.mp3".
     */
    String url;
    TextView name;
    TextView ctime;
    TextView ttime;
    ImageView next;
    ImageView previous;
    ImageView play;
    ImageView repeat;
    ImageView hearing;
    ImageView nothearing;
    SeekBar seekBar;
    SeekBar volume;
    Runnable runnable;
    /**
     * Created during construction on the main thread, so playCicle's delayed posts run on the UI
     * thread and may touch views directly.
     */
    Handler handler = new Handler();
    ImageView download;
    /**
     * 1-based track number: names use MainActivity.ListAya at current - 1, navigation stops at 1
     * and at MainActivity.L.length, and the loading paths copy it into MainActivity.current.
     */
    int current;
    /**
     * Static, so the choice survives leaving and reopening this screen; onPause pauses playback
     * only when it is false.
     */
    public static boolean hearingBackground = true;
    /** Set when onPause paused a playing track, so onResume restarts only that. */
    boolean pausedOnLeave;
    ImageView shuffle;
    View view;
    /**
     * When true, completion of a non-looping track loads current + 1; the code picks no random
     * track.
     */
    public static boolean mshuffle = true;
    /**
     * Only the initial load in onCreate assigns this; the other loaders build the same URL pattern
     * into a local variable.
     */
    String currenturl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        MainActivity.offline = false;
        this.url = getResources().getString(R.string.url);
        this.name = findViewById(R.id.textView2);
        this.play = findViewById(R.id.imageView);
        this.next = findViewById(R.id.imageView2);
        this.previous = findViewById(R.id.imageView3);
        this.repeat = findViewById(R.id.imageView4);
        this.hearing = findViewById(R.id.imageView11);
        this.download = findViewById(R.id.imageView12);
        this.shuffle = findViewById(R.id.imageView20);
        this.nothearing = findViewById(R.id.imageView21);
        this.nothearing.setVisibility(View.INVISIBLE);
        this.seekBar = findViewById(R.id.seekBar);
        this.volume = findViewById(R.id.seekBar2);
        this.ctime = findViewById(R.id.textView3);
        this.ttime = findViewById(R.id.textView4);
        this.view = findViewById(R.id.view);


        // The ads SDK is initialised before the interstitial is created and before the banner is
        // requested.
        MobileAds.initialize(this, getResources().getString(R.string.admob_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.InterstitialAd_id));


        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The banner's visibility follows the load result; on failure GONE removes it from layout
        // so it takes no space.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);


            }
        });


        this.manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sampled once for the initial load only; the click and completion handlers query manager
        // again.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // With n_flag the shared player already holds this track, so its number comes from extra
        // "c" and the UI is synced from the player without reloading; otherwise extra "id" names a
        // track to stream from scratch. Integer.parseInt throws on a missing or non-numeric extra.
        if (getIntent().getBooleanExtra("n_flag", false)) {
            this.current = Integer.parseInt(getIntent().getStringExtra("c"));
            this.name.setText(MainActivity.ListAya.get(current - 1).name);
            // The duration is in milliseconds, the same unit playCicle writes as progress, so the
            // bar's range matches the track.
            this.seekBar.setMax(MainActivity.mediaPlayer.getDuration());
            this.ttime.setText(this.gettotaltime(MainActivity.mediaPlayer));
            playCicle();
            Utils.playing = true;
            MainActivity.fab.setVisibility(View.VISIBLE);
        } else {
            this.current = Integer.parseInt(getIntent().getStringExtra("id"));
            MainActivity.current = this.current;


            // stop runs only while playing; reset then returns the player to its idle state, the
            // only state in which setDataSource is allowed.
            if (MainActivity.mediaPlayer.isPlaying())
                MainActivity.mediaPlayer.stop();
            MainActivity.mediaPlayer.reset();
            MainActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // For current = 12 this is url + "12/012L.mp3"; the Locale.US format keeps the padding
            // digits ASCII whatever the device language.
            currenturl = this.url + String.valueOf(this.current) + "/" + String.format(Locale.US, "%03d", this.current) + "L.mp3";

            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                try {
                    MainActivity.mediaPlayer.setDataSource(currenturl);
                    this.name.setText(MainActivity.ListAya.get(current - 1).name);
                    // The duration is unknown until preparation ends, so the seek bar range, total
                    // time label and update loop are set up here rather than earlier.
                    MainActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            seekBar.setMax(mp.getDuration());
                            playCicle();
                            ttime.setText(gettotaltime(mp));
                            Utils.playing = true;
                            MainActivity.fab.setVisibility(View.VISIBLE);
                            Log.e("player main", name.getText().toString() + " " + current);

                        }
                    });
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener for it.
                    MainActivity.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                            return true;
                        }
                    });

                    // prepareAsync returns at once; playback begins only when the prepared
                    // listener above fires.
                    MainActivity.mediaPlayer.prepareAsync();
                    MainActivity.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                            // i is the buffered share in percent, so for a 200000 ms track at 40
                            // the secondary progress becomes 80000.
                            double ratio = i / 100.0;
                            int bufferingLevel = (int) (mediaPlayer.getDuration() * ratio);
                            seekBar.setSecondaryProgress(bufferingLevel);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                // The player was already reset above, so without a connection it is left with no
                // data source.
                Toast.makeText(this , "يرجى الاتصال بالنترنت" , Toast.LENGTH_SHORT).show();
            }
        }
        this.am = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxvolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The bar's range is the stream's own volume scale, so progress maps one to one onto
        // volume steps.
        volume.setMax(maxvolume);
        volume.setProgress(curVolume);
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flags 0 change the volume without showing the system volume panel.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The icon shows the action the next tap will take: a play arrow while paused, a pause
        // sign while playing.
        this.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MainActivity.mediaPlayer.isPlaying()) {
                    MainActivity.mediaPlayer.pause();
                    play.setImageResource(R.drawable.ic_play_arrow);
                } else {
                    MainActivity.mediaPlayer.start();
                    play.setImageResource(R.drawable.ic_pause);
                }


            }
        });
        // The connection is checked at tap time; on the last track, where current equals
        // MainActivity.L.length, only a toast is shown.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    if (current == MainActivity.L.length) {
                        Toast.makeText(getApplicationContext(), "لا يوجد سوره اخرى", Toast.LENGTH_SHORT).show();
                    } else {
                        MainActivity.mediaPlayer.stop();
                        MainActivity.mediaPlayer.reset();
                        // The target number lives in temp so current stays unchanged until
                        // onPrepared, and a failed load leaves it naming the old track.
                        int temp = current + 1;
                        String mcurrenturl = url + String.valueOf(temp) + "/" + String.format(Locale.US, "%03d", temp) + "L.mp3";
                        try {
                            MainActivity.mediaPlayer.setDataSource(mcurrenturl);
                            MainActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    current = current + 1;
                                    MainActivity.current = current;
                                    MainActivity.mediaPlayer.start();
                                    seekBar.setMax(mediaPlayer.getDuration());
                                    // Progress goes back to 0 so the bar does not show the
                                    // previous track's position until the next playCicle tick.
                                    seekBar.setProgress(0);
                                    ttime.setText(gettotaltime(mediaPlayer));
                                    name.setText(MainActivity.ListAya.get(current - 1).name);
                                    Utils.playing = true;
                                    MainActivity.fab.setVisibility(View.VISIBLE);
                                    Log.e("player next", name.getText().toString() + " " + current);
                                }
                            });


                            MainActivity.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                    return true;
                                }
                            });

                            MainActivity.mediaPlayer.prepareAsync();
                            MainActivity.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                                @Override
                                public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                                    double ratio = i / 100.0;
                                    int bufferingLevel = (int) (mediaPlayer.getDuration() * ratio);
                                    seekBar.setSecondaryProgress(bufferingLevel);
                                }
                            });

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(PlayerActivity.this, "يرجى الاتصال بالنترنت", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Mirrors the next button but steps down and stops at track 1, the lowest valid number.
        this.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    if (current == 1) {
                        Toast.makeText(PlayerActivity.this, "لا يوجد سوره اخرى", Toast.LENGTH_SHORT).show();
                    } else {
                        MainActivity.mediaPlayer.stop();
                        MainActivity.mediaPlayer.reset();
                        // As with next, current changes only after preparation, so a failed load
                        // keeps the old number.
                        int temp = current - 1;
                        String mcurrenturl = url + String.valueOf(temp) + "/" + String.format(Locale.US, "%03d", temp) + "L.mp3";
                        try {
                            MainActivity.mediaPlayer.setDataSource(mcurrenturl);
                            MainActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    MainActivity.mediaPlayer.start();
                                    current = current - 1;
                                    MainActivity.current = current;
                                    seekBar.setMax(mediaPlayer.getDuration());
                                    seekBar.setProgress(0);
                                    ttime.setText(gettotaltime(mediaPlayer));
                                    name.setText(MainActivity.        ListAya.get(current - 1).name);
                                    Utils.playing = true;
                                    MainActivity.fab.setVisibility(View.VISIBLE);
                                    Log.e("player prevoius", name.getText().toString() + " " + current);

                                }
                            });
                            MainActivity.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                    return true;
                                }
                            });

                            MainActivity.mediaPlayer.prepareAsync();
                            MainActivity.mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                                @Override
                                public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                                    double ratio = i / 100.0;
                                    int bufferingLevel = (int) (mediaPlayer.getDuration() * ratio);
                                    seekBar.setSecondaryProgress(bufferingLevel);
                                }
                            });


                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(PlayerActivity.this, "يرجى الاتصال بالنترنت", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Only user drags seek the player; the programmatic setProgress calls from playCicle also
        // fire this callback, and seeking on them would jump playback.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
        // Looping is kept in the player itself, so the completion listener below reads isLooping
        // instead of a field of its own.
        this.repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.mediaPlayer.isLooping()) {
                    MainActivity.mediaPlayer.setLooping(false);
                    repeat.setImageResource(R.drawable.ic_repeat);
                } else {
                    MainActivity.mediaPlayer.setLooping(true);
                    repeat.setImageResource(R.drawable.ic_repeat_one);
                }
            }
        });
        // Only flips the static flag; the flag takes effect the next time onPause runs.
        this.hearing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (hearingBackground) {
                    hearingBackground = false;
                    Toast.makeText(PlayerActivity.this, "تم الغاء عمل البرنامج في الخلفيه"
                            , Toast.LENGTH_SHORT).show();
                } else {
                    hearingBackground = true;
                    Toast.makeText(PlayerActivity.this, "تم تشغيل عمل البرنامج في الخلفيه"
                            , Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Only asks for write permission with request code 111; the download itself runs in
        // onRequestPermissionsResult, which the system calls with the answer even when permission
        // was granted earlier.
        this.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    ActivityCompat.requestPermissions(PlayerActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            111);
                } else {
                    Toast.makeText(PlayerActivity.this, "يرجى الاتصال بالنترنت", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Toggles whether completion loads the following track; the label shown reflects the new
        // state.
        this.shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mshuffle) {
                    Toast.makeText(PlayerActivity.this, "تم ايقاف التشغيل التلقائي", Toast.LENGTH_SHORT).show();
                    mshuffle = false;
                } else {
                    Toast.makeText(PlayerActivity.this, "تم تفعيل الشغيل التلقائي", Toast.LENGTH_SHORT).show();
                    mshuffle = true;
                }
            }
        });
        // Set on the shared player, replacing any completion listener it had; it reads this
        // activity's current and views.
        MainActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {


            @Override
            public void onCompletion(final MediaPlayer mediaPlayer) {

                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    // A looping track is left as is; only a non-looping track can advance.
                    if (!mediaPlayer.isLooping()) {

                        // At the last track, or when mshuffle is false, playback just ends without
                        // loading anything.
                        if (current == MainActivity.L.length) {
                            Toast.makeText(getApplicationContext(), "لا يوجد سوره اخرى", Toast.LENGTH_SHORT).show();
                        } else if (mshuffle) {
                            // The callback's player is the shared instance the listener was set
                            // on, so the same stop, reset, setDataSource and prepareAsync order as
                            // the next button applies.
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            int temp = current + 1;
                            String mcurrenturl = url + String.valueOf(temp) + "/" + String.format(Locale.US, "%03d", temp) + "L.mp3";
                            try {
                                mediaPlayer.setDataSource(mcurrenturl);
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mediaPlayer) {
                                        // current rises only after the new track is prepared,
                                        // matching the next button.
                                        current = current + 1;
                                        MainActivity.current = current;
                                        mediaPlayer.start();
                                        seekBar.setMax(mediaPlayer.getDuration());
                                        seekBar.setProgress(0);
                                        ttime.setText(gettotaltime(mediaPlayer));
                                        name.setText(MainActivity.
                                                ListAya.get(current - 1).name);
                                        Utils.playing = true;
                                        MainActivity.fab.setVisibility(View.VISIBLE);
                                        Log.e("player completion", name.getText().toString() + " " + current);
                                    }
                                });
                                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {

                                        return true;
                                    }
                                });

                                mediaPlayer.prepareAsync();
                                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                                    @Override
                                    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

                                        double ratio = i / 100.0;
                                        int bufferingLevel = (int) (mediaPlayer.getDuration() * ratio);
                                        seekBar.setSecondaryProgress(bufferingLevel);
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } else {
                    Toast.makeText(PlayerActivity.this, "يرجى الاتصال بالنترنت", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Opens the about screen, with an interstitial first when one is ready.
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

                // If an ad is ready it is shown and the about screen opens from onAdClosed;
                // otherwise the about screen opens at once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {


                            startActivity(new Intent(PlayerActivity.this, aboutActivity.class));
                        }
                    });

                } else {


                    startActivity(new Intent(PlayerActivity.this, aboutActivity.class));

                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 111, sent by the download button, is handled; other codes go to the
        // superclass.
        switch (requestCode) {
            case 111:
                // An empty results array, which the system returns when the request is
                // interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The path is the same folder and file name the download below writes to, so a
                    // track saved before is found and not fetched again.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                            "/Quran/"+getResources().getString(R.string.اسم_الشيخ)+"/" + MainActivity.ListAya.get(current - 1).name + ".mp3");
                    if (file.exists()) {
                        Toast.makeText(PlayerActivity.this, "هذه السوره محمله من قبل", Toast.LENGTH_SHORT).show();
                    } else {
                        // The source URL uses the same pattern as playback, built from current
                        // when the permission answer arrives.
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url + String.valueOf(current) + "/" + String.format(Locale.US, "%03d", current) + "L.mp3"));
                        request.setTitle(MainActivity.ListAya.get(current - 1).name + ".mp3");
                        // These request options exist only from Honeycomb on, so older systems get
                        // a plain request.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        }

                        // The first argument is a folder under public external storage, giving
                        // <storage>/Quran/<the name resource>/<track name>.mp3, which is the path
                        // checked above.
                        request.setDestinationInExternalPublicDir("/Quran/"+getResources().getString(R.string.اسم_الشيخ)+"/", MainActivity.ListAya.get(current - 1).name + ".mp3");

                        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        // The system download service carries the transfer on outside this
                        // activity and posts a notification when it completes.
                        downloadManager.enqueue(request);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "You don't have permission to access file location!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.show();
        // super runs after show has been called, so the activity finishes right after the ad
        // request.
        super.onBackPressed();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // With background listening on, playback goes on after this screen leaves the foreground.
        if (!hearingBackground && MainActivity.mediaPlayer.isPlaying()) {
            MainActivity.mediaPlayer.pause();
            pausedOnLeave = true;
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pausedOnLeave) {
            // The flag is cleared before start, so a later resume with no matching pause does
            // nothing.
            pausedOnLeave = false;
            MainActivity.mediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback of this handler, which ends the playCicle
        // chain; the shared player itself keeps playing.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Updates the position once and then reposts itself every 1000 ms on the main looper, until
     * onDestroy removes what this screen posted.
     */
    public void playCicle() {
        // Progress is the position in milliseconds, on the same scale as the max taken from
        // getDuration.
        seekBar.setProgress(MainActivity.mediaPlayer.getCurrentPosition());
        ctime.setText(getcurrenttime(MainActivity.mediaPlayer));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCicle();
            }
        }, 1000);
    }

    public String getcurrenttime(MediaPlayer Player) {
        // Minutes come from whole milliseconds and seconds are what is left over: 125000 ms gives
        // 2 minutes and 125 - 120 = 5 seconds, shown as "02:05".
        int position = Player.getCurrentPosition();
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(position),
                TimeUnit.MILLISECONDS.toSeconds(position) - TimeUnit.MINUTES.
                        toSeconds(TimeUnit.MILLISECONDS.toMinutes(position)));
    }

    public String gettotaltime(MediaPlayer Player) {
        // Same split for the duration; minutes are not capped at 60, so 3725000 ms is shown as
        // "62:05".
        int duration = Player.getDuration();
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.
                        toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

}
