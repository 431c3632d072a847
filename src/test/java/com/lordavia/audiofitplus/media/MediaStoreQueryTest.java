/*
 * Checks the filtering rules of MediaStoreHelper.queryAudio against MediaStoreProvider, with every
 * query counted. setUp makes five empty files under the files dir, one in a nested scratch folder,
 * and inserts an external-volume row for each. The test calls queryAudio with different artist,
 * keyword and outside-dir arguments. It compares the returned file names as sets, so result order
 * does not matter.
 */
package com.lordavia.audiofitplus.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/** The rules of MediaStoreHelper.queryAudio against the MediaStore stand-in's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreQueryTest {
    /** The stand-in, counting the queries that reach it. */
    public static class CountingProvider extends MediaStoreProvider {
        /**
         * Static because the test never holds the provider instance. It is zeroed at the start of
         * the test so only the test's own queries count.
         */
        static int queries;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            queries++;
            return super.query(uri, projection, selection, args, order);
        }
    }

    @Before
    public void setUp() throws IOException {
        Robolectric.buildContentProvider(CountingProvider.class).create("media");
        add("night.mp3", "Night Drive", "Ann");
        add("LOUD.OGG", "Loud", "Annie");
        add("notes.txt", "Drive notes", "Ann");
        add("espeak-data/scratch/s.wav", "Scratch", "Ann");
        add("tone.aiff", "Tone", "Ann");
    }

    private static void add(String name, String title, String artist) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Makes parent folders so the nested scratch path can be created.
        file.getParentFile().mkdirs();
        file.createNewFile();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, file.getPath());
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    private static Set<String> names(List<AudioItem> items) {
        Set<String> names = new HashSet<>();
        for (AudioItem item : items) {
            names.add(item.getFileName());
        }
        return names;
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void extensionKeywordArtistAndOutsideDirFilters() {
        CountingProvider.queries = 0;
        // notes.txt fails the extension filter and s.wav is dropped for its folder. tone.aiff is
        // also left out, so .aiff is not an accepted extension.
        assertEquals("audio extensions in any case, no espeak scratch",
                set("night.mp3", "LOUD.OGG"), names(MediaStoreHelper.queryAudio(1, false, null, null)));
        // Each queryAudio call makes exactly one provider query.
        assertEquals("one query a call", 1, CountingProvider.queries);
        // "drive" matches the title "Night Drive" despite case. notes.txt, titled "Drive notes",
        // still fails the extension filter.
        assertEquals(set("night.mp3"), names(MediaStoreHelper.queryAudio(1, false, null, "drive")));
        // "Ann" matches night.mp3 but not LOUD.OGG's artist "Annie", so a prefix is not enough.
        assertEquals("the artist matches whole", set("night.mp3"),
                names(MediaStoreHelper.queryAudio(1, false, "Ann", null)));
        // With the outside-dir flag set, the extension and folder filters are both off and all
        // five rows return.
        assertEquals("outside-dir filter takes any file", set("night.mp3", "LOUD.OGG", "notes.txt", "s.wav", "tone.aiff"),
                names(MediaStoreHelper.queryAudio(1, true, null, null)));
    }
}
