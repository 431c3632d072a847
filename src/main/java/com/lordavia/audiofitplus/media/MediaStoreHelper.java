/*
 * Reads audio rows from the Android media store into AudioItem lists, and registers newly written
 * audio files with it. queryAudio builds a selection string and its argument list together, so
 * each ? lines up with one argument in order. It then walks the cursor, skips rows whose file is
 * gone, and builds each item's content URI from a constant column. insertAudio tags a saved file
 * with the app's recording artist string, which AudioListFragment filters on to list the app's own
 * recordings.
 */
package com.lordavia.audiofitplus.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valrinor.musicdj.MyApp;
import com.lordavia.lib.core.Logger;
import com.lordavia.audiofitplus.model.AudioItem;

import com.dj.mixer.djstudio.musicmixer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体库操作类
 */
public class MediaStoreHelper {

    /**
     * Selects the MIME type that insertAudio stores.
     */
    public enum AudioFormat {
        M4A, MP3, WAV
    }

    /**
     * Type 0 reads the internal table and 1 the external table; any other value returns null. A
     * failure during the query is logged, and the items collected so far are still returned.
     */
    public static List<AudioItem> queryAudio(int type, boolean isFilterOutsideDir, String artist, String keyword) {
        List<AudioItem> audioItems = new ArrayList<>();

        Uri audioUri;
        List<String> args = new ArrayList<>();
        String clause = "";

        // The empty last slot is filled by the switch below with the quoted table URI, so every
        // row carries that base URI as a column value.
        String[] audioColumns = new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.AudioColumns.DATE_ADDED,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.IS_RINGTONE,
                MediaStore.Audio.AudioColumns.IS_ALARM,
                MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_MUSIC, ""};
        // Newest additions first.
        String order = MediaStore.Audio.AudioColumns.DATE_ADDED + " desc";
        switch (type) {
            case 0:
                audioUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                audioColumns[audioColumns.length - 1] = "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"";
                break;
            case 1:
                audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                audioColumns[audioColumns.length - 1] = "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"";
                break;
            default:
                return null;
        }

        if (isFilterOutsideDir) {
            // "%" matches any non-null path, so this branch applies no extension filter.
            clause += "(_DATA LIKE ?)";
            args.add("%");
        } else {
            // Builds one OR term per extension. The length check is false only on the first pass,
            // while the clause is empty. With "mp3" and "wav" this gives "(_DATA LIKE ?) OR (_DATA
            // LIKE ?)" with arguments "%.mp3" and "%.wav". The full eight-name list plus the
            // exclusion below gives nine arguments.
            for (String extension : getAudioExtensions()) {
                String field = "%." + extension;
                args.add(field);
                if (clause.length() > 1) {
                    clause += " OR ";
                }
                clause += "(_DATA LIKE ?)";
            }
            clause = "(" + clause + ")";

            // exclude espeak scratch files
            clause = "(" + clause + ") AND (_DATA NOT LIKE ?)";
            args.add("%espeak-data/scratch%");

        }

        if (keyword != null && keyword.length() > 0) {
            String s = "%" + keyword + "%";

            // Adds three placeholders that share one pattern; "rock" becomes "%rock%" and matches
            // the title, artist or album.
            clause = "(" + clause + " AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))";
            args.add(s);
            args.add(s);
            args.add(s);
        }

        if (!TextUtils.isEmpty(artist)) {
            // Appended last, so its argument is last in args. The clause before it is already
            // wrapped in parentheses, so this AND applies to all of it.
            clause += " and " + MediaStore.Audio.AudioColumns.ARTIST + " = ? ";
            args.add(artist);
        }

        // Argument order must match placeholder order: extensions, exclusion, keyword three times,
        // then artist.
        String[] argsArray = args.toArray(new String[args.size()]);

        Cursor cursor = null;
        try {
            cursor = MyApp.getAppContext().getContentResolver().query(audioUri, audioColumns, clause, argsArray, order);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                    // skip files that no longer exist on disk
                    if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
                        // Inside a do-while, continue jumps to the while condition, so the cursor
                        // still advances past the skipped row.
                        continue;
                    }
                    AudioItem audioItem = new AudioItem();
                    audioItem.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    audioItem.setPath(path);
                    audioItem.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATE_ADDED)));
                    audioItem.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                    audioItem.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE)));
                    audioItem.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
                    audioItem.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));
                    audioItem.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)));
                    audioItem.setRingtone(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_RINGTONE)) != 0);
                    audioItem.setNotification(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_NOTIFICATION)) != 0);
                    audioItem.setMusic(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC)) != 0);
                    audioItem.setAlarm(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_ALARM)) != 0);

                    // Looks up the constant column by the bare URI string and then by its quoted
                    // form. If neither name matches, index stays -1 and the item gets no URI.
                    int index = -1;
                    switch (type) {
                        case 0:
                            index = cursor.getColumnIndex(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString());
                            if (index < 0) {
                                index = cursor.getColumnIndex("\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"");
                            }
                            break;
                        case 1:
                            index = cursor.getColumnIndex(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString());
                            if (index < 0) {
                                index = cursor.getColumnIndex("\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"");
                            }
                            break;
                    }

                    if (index != -1) {
                        audioItem.setUri(Uri.parse(cursor.getString(index) + "/" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID))));
                    }
                    audioItems.add(audioItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error("getSystemAudio.", e);
        } finally {
            // Closes the cursor on success, on exception and when the query returned no rows.
            if (cursor != null) {
                cursor.close();
            }
        }
        return audioItems;
    }

    public static String[] getAudioExtensions() {
        // Returns a fresh array on each call. Each name is matched as a "."-prefixed suffix, and
        // the order sets the order of the OR terms and their arguments.
        return new String[]{"mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "ogg"};
    }

    public static Uri insertAudio(File file, long duration, AudioFormat format) {
        // The switch covers every AudioFormat value; this initial value equals the M4A case.
        String mime = "audio/mp4a-latm";
        switch (format) {
            case M4A:
                mime = "audio/mp4a-latm";
                break;
            case MP3:
                mime = "audio/mp3";
                break;
            case WAV:
                mime = "audio/wav";
                break;
        }
        // Concatenating with "" turns the CharSequence into a String. The same string is used as
        // the artist filter in AudioListFragment's my-audio mode.
        String artist = "" + MyApp.getAppContext().getResources().getText(R.string.record_artist);
        ContentValues content = new ContentValues();
        // The absolute path is what queryAudio later reads from DATA and checks for existence.
        content.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        content.put(MediaStore.MediaColumns.TITLE, file.getName());
        content.put(MediaStore.MediaColumns.SIZE, file.length());
        content.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        content.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        content.put(MediaStore.Audio.AudioColumns.DURATION, duration);
        content.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
        content.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
        content.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
        content.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

        // getContentUriForPath picks the internal or external audio table from the file path; the
        // inserted row's URI from the content resolver is returned.
        Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        return MyApp.getAppContext().getContentResolver().insert(audioUri, content);
    }
}
