/*
 * Tests the launcher screen: the surah list from resources, the intent a tap sends, and the fab.
 * The fab is hidden until something plays, then reopens whichever player was used last on the
 * track left in MainActivity.current.
 */
package abd.abdallah.dawob.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        Screens.reset();
    }

    @Test
    public void listsTheSurahsAndATapOpensThePlayerOnOne() {
        MainActivity main = Screens.main();
        ListView list = main.findViewById(R.id.list);
        // The list holds 114 surahs, indexed 0 to 113.
        assertEquals(114, list.getAdapter().getCount());
        assertEquals("الفاتحة", list.getAdapter().getItem(0));
        assertEquals("الناس", list.getAdapter().getItem(113));
        assertEquals(View.GONE, MainActivity.fab.getVisibility());

        // Row 2 is the third surah, and the online player is sent its 1-based number as a String,
        // so "3".
        Screens.tap(list, 2);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("id"));
    }

    @Test
    public void fabReturnsToTheStreamedSurah() {
        MainActivity main = Screens.main();
        Screens.tap((ListView) main.findViewById(R.id.list), 2);
        // Backing out of the player leaves the shared player running, and the fab is now shown.
        Screens.follow(main, PlayerActivity.class).get().onBackPressed();
        assertEquals(View.VISIBLE, MainActivity.fab.getVisibility());

        MainActivity.fab.performClick();
        PlayerActivity player = Screens.follow(main, PlayerActivity.class).get();
        // The reopened screen shows the same surah and the 02:05 length of Screens.DURATION, and
        // it is playing. This shows the fab passed current in the String form PlayerActivity
        // reads.
        assertEquals("آل عمران", ((TextView) player.findViewById(R.id.textView2)).getText().toString());
        assertEquals("02:05", ((TextView) player.findViewById(R.id.textView4)).getText().toString());
        assertTrue(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void fabReturnsToTheOfflinePlayerWhenItWasLastOpen() throws Exception {
        // Only two files exist, so entry 1 of the downloads list is the second of them. current,
        // an index offline, must therefore be 1.
        File folder = DownloadedSurahsTest.folder();
        new File(folder, "الفاتحة.mp3").createNewFile();
        new File(folder, "الناس.mp3").createNewFile();
        MainActivity main = Screens.main();
        main.findViewById(R.id.downloads).performClick();
        DownloadActivity downloads = Screens.follow(main, DownloadActivity.class).get();
        Screens.tap((ListView) downloads.findViewById(R.id.list), 1);
        Screens.follow(downloads, PlayerOffActivity.class).get().onBackPressed();

        MainActivity.fab.performClick();
        PlayerOffActivity player = Screens.follow(main, PlayerOffActivity.class).get();
        assertEquals("الناس", ((TextView) player.findViewById(R.id.textView2)).getText().toString());
        assertEquals(1, MainActivity.current);
    }
}
