package abd.abdallah.dawob.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Locale;

/** Walks the app from the launcher as a user does, over a player that knows every source. */
final class Screens {
    /** Every track lasts 2 min 5 s. */
    static final int DURATION = 125000;

    /** Clears what the screens share, as a fresh start of the app would. */
    static void reset() {
        MainActivity.mediaPlayer = null;
        Utils.playing = false;
        PlayerActivity.hearingBackground = true;
        PlayerActivity.mshuffle = true;
        PlayerOffActivity.hearingBackground = true;
        PlayerOffActivity.mshuffle = true;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens the screen that the given one just started, checking that it is the expected one. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(0);
        return controller;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Where PlayerActivity streams surah n from. */
    static String url(int n) {
        return RuntimeEnvironment.getApplication().getString(R.string.url) + n + "/" + String.format(Locale.US, "%03d", n) + "L.mp3";
    }

    static String name(int n) {
        return MainActivity.ListAya.get(n - 1).name;
    }
}
