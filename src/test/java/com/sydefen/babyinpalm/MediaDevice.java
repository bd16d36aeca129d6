package com.sydefen.babyinpalm;

import android.media.MediaPlayer;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: the device's media player under Robolectric (a shadow that plays nothing). Given a URL, it reads the
 * stream's WAV header to learn its length; a stream it cannot read fails as soon as it starts, with MEDIA_ERROR_IO, as
 * a device's player does. Install it in each test (Robolectric resets it between tests).
 */
public class MediaDevice {
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            int length = length(ReflectionHelpers.getField(source, "dataSource"));
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(length < 0 ? 10000 : length, 0);
            if (length < 0) {
                info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            return info;
        });
    }

    /** The length in ms of the WAV at the URL, or -1. */
    static int length(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                byte[] head = new byte[44];
                new DataInputStream(in).readFully(head);
                String riff = new String(head, 0, 4, "US-ASCII"), wave = new String(head, 8, 4, "US-ASCII");
                int byteRate = le(head, 28), size = le(head, 40);
                return riff.equals("RIFF") && wave.equals("WAVE") && byteRate > 0 ? (int) (size * 1000L / byteRate) : -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    private static int le(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }
}
