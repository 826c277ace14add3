/*
 * The MediaStore query lists audio files sorted by title and builds two parallel lists: songs
 * holds each AudioTrack with its path and duration, and titles holds the text the ListView shows.
 * A row's position therefore selects the matching track. The tap stores that track in
 * MyApplication.selectedMusic, where CreateVideoService reads its path to loop under the video.
 */
package cyvarix.slideshow.videomaker.photovideomaker.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import unnamed.AudioTrack;
import unnamed.BaseActivity;

import cyvarix.slideshow.videomaker.photovideomaker.R;
import cyvarix.slideshow.videomaker.photovideomaker.Splash.MyApplication;

/**
 * The device's songs; a tap makes one the slideshow's music and returns RESULT_OK.
 */
public class SongEditActivity extends BaseActivity {
    public final ArrayList<AudioTrack> songs = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_song_edit);
        ArrayList<String> titles = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.MIME_TYPE + " LIKE ?", new String[]{"audio/%"}, MediaStore.Audio.Media.TITLE);
        // With a null cursor both lists stay empty, and the tvNoSong empty view is shown instead.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AudioTrack track = new AudioTrack();
                track.path = cursor.getString(0);
                // Column indices follow the projection order: 0 is DATA, 1 is TITLE and 2 is
                // DURATION.
                track.duration = cursor.getLong(2);
                songs.add(track);
                titles.add(cursor.getString(1));
            }
            cursor.close();
        }
        ListView list = findViewById(R.id.lvSongs);
        list.setEmptyView(findViewById(R.id.tvNoSong));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A throwaway MyApplication works here because setMusic writes a static field.
                new MyApplication().setMusic(songs.get(position));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
