/*
 * Tests the offline path under Robolectric. setUp puts three mp3 files and one text file in the
 * download folder, then opens the downloads screen from the main screen, and each test plays an
 * entry in PlayerOffActivity. Checks read the shared static MediaPlayer and MainActivity.current,
 * which here is an index into DownloadActivity.list. Screens.reset runs first so that the player
 * or playing flag left by an earlier test does not carry over.
 */
package abd.abdallah.dawob.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadedSurahsTest {
    /**
     * The toast text compared whenever the player is asked to move past either end of the
     * downloaded list.
     */
    private static final String NO_OTHER = "لا يوجد سوره اخرى";

    private DownloadActivity downloads;
    private ActivityController<PlayerOffActivity> controller;
    private PlayerOffActivity player;

    /** Where the player downloads the surahs. */
    static File folder() {
        // Builds the same path DownloadActivity checks, under the external storage root. mkdirs
        // makes the folder before files are created in it and changes nothing when it already
        // exists.
        File folder = new File(Environment.getExternalStorageDirectory(),
                "Quran/" + RuntimeEnvironment.getApplication().getString(R.string.اسم_الشيخ));
        folder.mkdirs();
        return folder;
    }

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        // The files are created out of surah order, so the first test can show that the list
        // follows MainActivity.L and not the file system.
        for (String name : new String[]{"الناس", "الفاتحة", "البقرة"})
            new File(folder(), name + ".mp3").createNewFile();
        // Its name is not in L, so it must not appear among the three listed entries.
        new File(folder(), "notes.txt").createNewFile();
        MainActivity main = Screens.main();
        main.findViewById(R.id.downloads).performClick();
        // follow builds the activity the click started, after checking that it is
        // DownloadActivity.
        downloads = Screens.follow(main, DownloadActivity.class).get();
    }

    /**
     * Taps entry item and builds the PlayerOffActivity it launched. The controller is kept so
     * tests can drive that screen's lifecycle.
     */
    private void play(int item) {
        Screens.tap((ListView) downloads.findViewById(R.id.list), item);
        controller = Screens.follow(downloads, PlayerOffActivity.class);
        player = controller.get();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
    }

    /**
     * An entry counts as playing when the title, current index, file path handed to the shared
     * player and its playing state all agree.
     */
    private void assertPlaying(String name, int item) {
        assertEquals(name, ((TextView) player.findViewById(R.id.textView2)).getText().toString());
        assertEquals(item, MainActivity.current);
        String path = new File(folder(), name + ".mp3").getPath();
        assertEquals(DataSource.toDataSource(path), shadowOf(MainActivity.mediaPlayer).getDataSource());
        assertTrue(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void listsTheDownloadedSurahsAndATapPlaysOne() {
        assertEquals(Arrays.asList("الفاتحة", "البقرة", "الناس"), DownloadActivity.list);
        assertEquals(3, ((ListView) downloads.findViewById(R.id.list)).getAdapter().getCount());

        play(1);
        assertPlaying("البقرة", 1);
        assertEquals(Screens.DURATION, ((SeekBar) player.findViewById(R.id.seekBar)).getMax());
        // Screens.DURATION is 125000 ms, which is 125 s and so shows as 02:05.
        assertEquals("02:05", ((TextView) player.findViewById(R.id.textView4)).getText().toString());
    }

    @Test
    public void nextAndPreviousMoveWithinTheList() {
        play(1);
        // From index 1, next goes to 2, the last entry. A second next stays there and only toasts.
        click(R.id.imageView2);
        assertPlaying("الناس", 2);
        click(R.id.imageView2);
        assertEquals(NO_OTHER, ShadowToast.getTextOfLatestToast());
        // Two previous steps walk from 2 to 1 to 0. The toast is reset so the check below proves
        // that a new toast came from stepping before 0.
        click(R.id.imageView3);
        click(R.id.imageView3);
        assertPlaying("الفاتحة", 0);
        ShadowToast.reset();
        click(R.id.imageView3);
        assertEquals(NO_OTHER, ShadowToast.getTextOfLatestToast());
        assertPlaying("الفاتحة", 0);
    }

    @Test
    public void aMissingFileOnlyToasts() {
        play(0);
        player.onBackPressed();
        // Makes the shadow emulate the platform's handling of calls in invalid states, so the
        // state after the failed load reflects what a device would reach.
        shadowOf(MainActivity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The downloads list was built in setUp, so entry 1 remains even though its file is now
        // gone.
        new File(folder(), "البقرة.mp3").delete();
        play(1);
        assertEquals("السوره غير موجوده", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        // A missing file leaves the title empty and the player IDLE.
        assertEquals("", ((TextView) player.findViewById(R.id.textView2)).getText().toString());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(MainActivity.mediaPlayer).getState());

        // Previous moves off the deleted entry and next lands on it again, which must toast once
        // more and leave the player idle.
        click(R.id.imageView3);
        ShadowToast.reset();
        click(R.id.imageView2);
        assertEquals("السوره غير موجوده", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(MainActivity.mediaPlayer).getState());
    }

    @Test
    public void aFinishedFileIsFollowedByTheNextOneButNonePastTheLast() {
        play(1);
        // Idling one full track length lets completion fire, which advances index 1 to 2. At the
        // last index a second completion only toasts and stops.
        Screens.idle(Screens.DURATION);
        assertPlaying("الناس", 2);
        Screens.idle(Screens.DURATION);
        assertEquals(NO_OTHER, ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(2, MainActivity.current);
    }

    @Test
    public void controlsDriveTheSharedPlayer() {
        play(0);
        // Play/pause stops playback and shows the play icon. The second click resumes.
        click(R.id.imageView);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        ImageView play = player.findViewById(R.id.imageView);
        assertEquals(R.drawable.ic_play_arrow, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(R.id.imageView);

        // After imageView21 is clicked, pausing the activity pauses playback and resuming restarts
        // it. A track the user paused stays paused across pause and resume.
        click(R.id.imageView21);
        controller.pause();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        controller.resume();
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        click(R.id.imageView);
        controller.pause().resume();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        click(R.id.imageView);

        // With imageView4 on, the player loops, so a finished track replays index 0 instead of
        // advancing. It is clicked again to turn looping off.
        click(R.id.imageView4);
        assertTrue(MainActivity.mediaPlayer.isLooping());
        Screens.idle(Screens.DURATION);
        assertPlaying("الفاتحة", 0);
        click(R.id.imageView4);
        // With imageView20 clicked, a finished track just stops and current stays 0.
        click(R.id.imageView20);
        Screens.idle(Screens.DURATION);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(0, MainActivity.current);

        TextView time = player.findViewById(R.id.textView3);
        String shown = time.getText().toString();
        // Once the screen is destroyed, a seek followed by idling must leave the time text as it
        // was, so its timed updates stopped with it.
        controller.pause().stop().destroy();
        MainActivity.mediaPlayer.seekTo(60000);
        Screens.idle(1000);
        assertEquals(shown, time.getText().toString());
    }
}
