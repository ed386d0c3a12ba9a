/*
 * Lists the surahs whose mp3 files exist in the download folder and opens PlayerOffActivity on a
 * tapped one. It checks each name of MainActivity.L in turn, so the list keeps L's order. The
 * player finds the entry by its position in the shared static list.
 */
package abd.abdallah.dawob.online;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * The downloaded surahs, read from the folder the player downloads into, in surah order.
 */
public class DownloadActivity extends AppCompatActivity {
    /**
     * The downloaded surahs' names, without ".mp3"; PlayerOffActivity plays them by index.
     */
    public static ArrayList<String> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // Clearing first keeps a second visit from adding duplicates to the static list that
        // PlayerOffActivity reads by index.
        list.clear();
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Quran/" + getResources().getString(R.string.اسم_الشيخ) + "/";
        // Needs MainActivity to have loaded L first. A file whose name is not in L, such as one
        // with another extension, is never listed.
        for (String name : MainActivity.L) {
            if (new File(folder + name + ".mp3").exists())
                list.add(name);
        }

        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extra is an int index into list, not the 1-based String surah number the
                // online player gets.
                startActivity(new Intent(DownloadActivity.this, PlayerOffActivity.class).putExtra("id", position));
            }
        });
    }
}
