package com.lordavia.audiofitplus.media;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.lordavia.audiofitplus.model.AudioItem;
import com.lordavia.stub.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules of MediaStoreHelper.queryAudio against the MediaStore stand-in's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreQueryTest {

    @Before
    public void setUp() throws IOException {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        add("night.mp3", "Night Drive", "Ann", 500);
        add("LOUD.OGG", "Loud", "Annie", 400);
        add("notes.txt", "Drive notes", "Ann", 300);
        add("espeak-data/scratch/s.wav", "Scratch", "Ann", 200);
        add("tone.aiff", "Tone", "Ann", 100);
        add("gone.wav", "Gone", "Ann", 600);
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.wav").delete();
    }

    private static void add(String name, String title, String artist, long date) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, file.getPath());
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.DATE_ADDED, date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    private static List<String> names(List<AudioItem> items) {
        List<String> names = new ArrayList<>();
        for (AudioItem item : items) {
            names.add(item.getFileName());
        }
        return names;
    }

    @Test
    public void extensionKeywordArtistFiltersAndMissingFilesLeftOut() {
        assertEquals("audio extensions in any case, no espeak scratch, newest first, gone.wav (missing on disk) left out",
                Arrays.asList("night.mp3", "LOUD.OGG"), names(MediaStoreHelper.queryAudio(1, false, null, null)));
        assertEquals(Arrays.asList("night.mp3"), names(MediaStoreHelper.queryAudio(1, false, null, "drive")));
        assertEquals("the artist matches whole", Arrays.asList("night.mp3"),
                names(MediaStoreHelper.queryAudio(1, false, "Ann", null)));
        assertEquals("outside-dir filter takes any file", Arrays.asList("night.mp3", "LOUD.OGG", "notes.txt", "s.wav", "tone.aiff"),
                names(MediaStoreHelper.queryAudio(1, true, null, null)));
    }
}
