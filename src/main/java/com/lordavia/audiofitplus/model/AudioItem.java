/*
 * Holds one audio entry from the media store. It is filled through setters, and only the path,
 * file name, duration and artist can be read back. The path alone decides identity: equals and
 * hashCode read no other field, so entries with different ids or titles but one path collapse to
 * one key in a HashSet or HashMap. Changing the path of an item that is already in such a
 * collection leaves it under the wrong hash.
 */
package com.lordavia.audiofitplus.model;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * One audio file from the media store. Two items are equal when their paths are.
 */
public class AudioItem {
    private int id;
    private String path;
    private long dateAdded;
    private long duration;
    private long size;
    private String title;
    private String artist;
    private String album;
    private boolean ringtone;
    private boolean notification;
    private boolean music;
    private boolean alarm;
    private Uri uri;

    public String getPath() {
        return path;
    }

    /**
     * File.getName keeps only the last path segment, so "/sdcard/Music/a.mp3" gives "a.mp3"; a
     * null path makes the File constructor throw NullPointerException.
     */
    public String getFileName() {
        return new File(path).getName();
    }

    public long getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public void setMusic(boolean music) {
        this.music = music;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals counts two null paths as equal, so two items without a path are equal;
        // a null or non-AudioItem argument fails the instanceof test.
        return o instanceof AudioItem && TextUtils.equals(path, ((AudioItem) o).path);
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0, which keeps hashCode consistent with equals treating null paths
        // as equal.
        return path == null ? 0 : path.hashCode();
    }
}
