/*
 * Shows the about layout and nothing else, keeping no state and reading no extras.
 */
package abd.abdallah.dawob.online;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The about screen, opened from either player.
 */
public class aboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
