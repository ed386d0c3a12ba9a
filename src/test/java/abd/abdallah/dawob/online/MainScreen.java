package abd.abdallah.dawob.online;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as the launcher does, and prints what the main screen
 * shows. Not named like a test: the suite leaves it out; the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreen {
    @Test
    public void show() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("abd.abdallah.dawob.online");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("[" + screen.getTitle() + "]");
        System.out.println("[" + ((Button) screen.findViewById(R.id.downloads)).getText() + "]");
        ListView list = screen.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            System.out.println((i + 1) + ". " + list.getAdapter().getItem(i));
    }
}
