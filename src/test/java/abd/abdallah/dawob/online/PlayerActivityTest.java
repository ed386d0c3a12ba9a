/*
 * Tests the streaming player, reached by tapping a surah on the main screen. It covers the stream
 * URL, the transport and repeat buttons, the bounds at surahs 1 and 114, and network checks. It
 * also covers the seek and volume bars, pausing on leave, auto advance, downloading after the
 * storage permission, the about screen and the banner. Checks read the shared static MediaPlayer
 * through its Robolectric shadow, where every source lasts Screens.DURATION. The connectivity
 * shadow decides whether a network is reported.
 */
package abd.abdallah.dawob.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Toast texts for moving past an end and for having no network, compared exactly as shown.
     */
    private static final String NO_OTHER = "لا يوجد سوره اخرى";
    private static final String NO_NETWORK = "يرجى الاتصال بالنترنت";

    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;

    @Before
    public void setUp() {
        Screens.reset();
    }

    /** Taps surah n on the main screen and opens the player it starts. */
    private void open(int n) {
        MainActivity main = Screens.main();
        Screens.tap((ListView) main.findViewById(R.id.list), n - 1);
        controller = Screens.follow(main, PlayerActivity.class);
        player = controller.get();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Idling with no delay runs what the click posted to the main looper before the test
        // checks.
        player.findViewById(id).performClick();
        Screens.idle(0);
    }

    private int icon(int id) {
        // Reads the resource id the drawable was created from, so icons compare against R.drawable
        // constants.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Surah n counts as playing when the title, current, the streamed URL and the player's state
     * all agree.
     */
    private void assertPlaying(int n) {
        assertEquals(Screens.name(n), text(R.id.textView2));
        assertEquals(n, MainActivity.current);
        assertEquals(DataSource.toDataSource(Screens.url(n)), shadowOf(MainActivity.mediaPlayer).getDataSource());
        assertTrue(MainActivity.mediaPlayer.isPlaying());
    }

    private void noNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check fail.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void streamsTheSurahOncePrepared() {
        open(2);
        assertPlaying(2);
        assertEquals(Screens.DURATION, ((SeekBar) player.findViewById(R.id.seekBar)).getMax());
        // 125000 ms is 125 s, shown as 02:05. The fab becomes visible once something plays.
        assertEquals("02:05", text(R.id.textView4));
        assertEquals(View.VISIBLE, MainActivity.fab.getVisibility());
    }

    @Test
    @Config(qualifiers = "ar")
    public void anArabicDeviceStreamsFromTheSameAddress() {
        open(12);
        assertPlaying(12);
    }

    @Test
    public void withoutANetworkOnlyAToast() {
        noNetwork();
        open(2);
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
        // Nothing was loaded into the player and the playing flag stays false.
        assertNull(shadowOf(MainActivity.mediaPlayer).getDataSource());
        assertFalse(Utils.playing);
    }

    @Test
    public void playPauseTogglesPlaybackAndIcon() {
        open(1);
        click(R.id.imageView);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow, icon(R.id.imageView));
        click(R.id.imageView);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(R.id.imageView));
    }

    @Test
    public void nextAndPreviousMoveOneSurahWithinTheBounds() {
        open(1);
        // At surah 1, previous only toasts and 1 keeps playing. Next then loads 2 with the seek
        // bar back at 0, and previous returns to 1.
        click(R.id.imageView3);
        assertEquals(NO_OTHER, ShadowToast.getTextOfLatestToast());
        assertPlaying(1);
        click(R.id.imageView2);
        assertPlaying(2);
        assertEquals(0, ((SeekBar) player.findViewById(R.id.seekBar)).getProgress());
        click(R.id.imageView3);
        assertPlaying(1);

        // At surah 114, next only toasts and 114 keeps playing.
        open(114);
        click(R.id.imageView2);
        assertEquals(NO_OTHER, ShadowToast.getTextOfLatestToast());
        assertPlaying(114);
    }

    @Test
    public void nextWithoutANetworkOnlyToasts() {
        open(1);
        // The network drops after surah 1 started, so next only toasts and surah 1 keeps playing.
        noNetwork();
        click(R.id.imageView2);
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
        assertPlaying(1);
    }

    @Test
    public void draggingTheSeekBarSeeksAndTheTimeFollows() {
        open(1);
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // A progress set from code is not a user change, so no seek happens and the position stays
        // under one second.
        seekBar.setProgress(30000);
        Screens.idle(0);
        assertTrue(MainActivity.mediaPlayer.getCurrentPosition() < 1000);
        // A user change to 60500 seeks there. One idle second later the position is 61500, or 61
        // s, shown as 01:01, and the bar has moved past 60500.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60500, true);
        Screens.idle(1000);
        assertEquals(61500, MainActivity.mediaPlayer.getCurrentPosition());
        assertEquals("01:01", text(R.id.textView3));
        assertTrue(seekBar.getProgress() > 60500);

        // After destroy, the screen's timed updates must stop, so a seek to 0 leaves the text at
        // 01:01.
        controller.pause().stop().destroy();
        MainActivity.mediaPlayer.seekTo(0);
        Screens.idle(1000);
        assertEquals("01:01", text(R.id.textView3));
    }

    @Test
    public void volumeBarSetsTheMusicVolume() {
        open(1);
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = player.findViewById(R.id.seekBar2);
        // The volume bar's max equals the music stream's max, and progress 3 sets stream volume 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void repeatTogglesLoopingAndIcon() {
        open(1);
        // Repeat turns on looping and shows the repeat-one icon. A second click turns looping off
        // and restores the plain icon.
        click(R.id.imageView4);
        assertTrue(MainActivity.mediaPlayer.isLooping());
        assertEquals(R.drawable.ic_repeat_one, icon(R.id.imageView4));
        click(R.id.imageView4);
        assertFalse(MainActivity.mediaPlayer.isLooping());
        assertEquals(R.drawable.ic_repeat, icon(R.id.imageView4));
    }

    @Test
    public void leavingPausesOnlyWithBackgroundListeningOff() {
        open(1);
        // By default leaving keeps playback going. After imageView11 is clicked, pause stops
        // playback and resume restarts it.
        controller.pause();
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        controller.resume();
        click(R.id.imageView11);
        controller.pause();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        controller.resume();
        assertTrue(MainActivity.mediaPlayer.isPlaying());

        // A track the user paused is not restarted by resume.
        click(R.id.imageView);
        controller.pause().resume();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        // Under the emulated platform state rules, opening surah 2 over the paused player must
        // still load and play it.
        shadowOf(MainActivity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        open(2);
        assertPlaying(2);
    }

    @Test
    public void aFinishedSurahIsFollowedByTheNextOneWhileAutoPlayIsOn() {
        open(1);
        // Finishing surah 1 starts surah 2 while auto play is on. After imageView20 the next
        // finish stops at 2, and at 114 a finish only toasts and stops.
        Screens.idle(Screens.DURATION);
        assertPlaying(2);

        click(R.id.imageView20);
        Screens.idle(Screens.DURATION);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(2, MainActivity.current);

        open(114);
        Screens.idle(Screens.DURATION);
        assertEquals(NO_OTHER, ShadowToast.getTextOfLatestToast());
        assertEquals(114, MainActivity.current);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
    }

    private File download() {
        // Clicks imageView12 and checks that it asked for the write storage permission with
        // request code 111. Returns the file surah 3 is expected to be saved as.
        click(R.id.imageView12);
        ShadowActivity.PermissionsRequest request = shadowOf(player).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        return new File(Environment.getExternalStorageDirectory(), "Quran/" + player.getString(R.string.اسم_الشيخ) + "/" + Screens.name(3) + ".mp3");
    }

    /**
     * DownloadManager.Request as the platform runs it for an app that targets SDK 28, with legacy
     * external storage: the folder, under the storage root, is made as given. Robolectric only has
     * the rule of later targets, and resolves a type that starts with a slash off the root.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Joins dirType to the storage root as a plain child folder and creates it, so the
            // queued destination can be compared with the path download() builds.
            File folder = new File(Environment.getExternalStorageDirectory(), dirType);
            folder.mkdirs();
            setDestinationFromBase(folder, subPath);
            // Returning the real request keeps chained builder calls working.
            return request;
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void downloadOnceGrantedRequestsTheSurahIntoTheReciterFolder() {
        open(3);
        File target = download();
        // The result callback is called directly, as the platform would after the dialog. Exactly
        // one download is then queued, from surah 3's stream URL to the target file.
        player.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager manager = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals(Screens.url(3), request.getUri().toString());
        assertEquals(target.getAbsolutePath(), request.getDestination().getPath());
    }

    @Test
    public void downloadIsRefusedWhenDoneBeforeOrDenied() throws Exception {
        open(3);
        File target = download();
        // With the target already present, a grant only shows the already-downloaded toast.
        target.getParentFile().mkdirs();
        target.createNewFile();
        player.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("هذه السوره محمله من قبل", ShadowToast.getTextOfLatestToast());

        target.delete();
        // A denial shows the permission message. Across both cases no download was queued.
        player.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You don't have permission to access file location!", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
    }

    @Test
    public void aboutOpensItsScreenAndBackClosesThePlayer() {
        open(1);
        // The click starts aboutActivity, which follow checks. Back on the player then finishes
        // it.
        click(R.id.view);
        Screens.follow(player, aboutActivity.class);
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void theBannerIsHiddenWhenNoAdComes() {
        open(1);
        // AdView.loadAd always posts a no-fill failure to the listener, so once follow has idled
        // the banner must have been hidden.
        assertEquals(View.GONE, player.findViewById(R.id.adView).getVisibility());
    }
}
