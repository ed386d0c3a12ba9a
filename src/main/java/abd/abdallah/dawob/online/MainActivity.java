package abd.abdallah.dawob.online;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The launcher: lists the surahs and holds what every screen shares, above all the one player.
 */
public class MainActivity extends AppCompatActivity {
    public static MediaPlayer mediaPlayer;
    /**
     * True while PlayerOffActivity was the last player open; the fab reopens that one.
     */
    public static boolean offline = false;
    /**
     * The loaded track: a 1-based surah number online, an index in DownloadActivity.list offline.
     */
    public static int current;
    public static String[] L;
    public static ArrayList<Aya> ListAya = new ArrayList<>();
    public static View fab;

    public static class Aya {
        public String name;

        Aya(String name) {
            this.name = name;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        L = getResources().getStringArray(R.array.surah_names);
        ListAya.clear();
        for (String name : L)
            ListAya.add(new Aya(name));

        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, L));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(MainActivity.this, PlayerActivity.class)
                        .putExtra("id", String.valueOf(position + 1)));
            }
        });

        // Hidden until a track plays; the players show it.
        fab = findViewById(R.id.fab);
        fab.setVisibility(Utils.playing ? View.VISIBLE : View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PlayerActivity reads "c" as a String, PlayerOffActivity as an int.
                Intent intent = offline
                        ? new Intent(MainActivity.this, PlayerOffActivity.class).putExtra("c", current)
                        : new Intent(MainActivity.this, PlayerActivity.class).putExtra("c", String.valueOf(current));
                startActivity(intent.putExtra("n_flag", true));
            }
        });

        findViewById(R.id.downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, DownloadActivity.class));
            }
        });
    }
}
