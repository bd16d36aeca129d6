/*
 * loadNetworkImage checks the memory cache on the calling thread. On a miss it hands the work to a
 * pool of three threads, which read the disk copy or download and save it, decode it, cache it in
 * memory and post it to the main thread. loadLocalImage decodes an app resource synchronously
 * under a key the caller chooses. Both show a bitmap only if the view's tag equals the url or key,
 * so callers set the tag first, and a recycled view that has moved on to another picture is left
 * alone. getCacheSize and clear work on the same folder that fetch writes to.
 */
package com.sydefen.babyinpalm.common.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into image views: a memory cache, a disk cache under the app's cache folder, and the
 * network through OkHttp3Manager. A picture is shown only while the view's tag is still its url.
 */
public class ImageLoader {
    /**
     * The cache is sized in bytes, not entries. 8 MiB holds about 52 decoded 200 by 200 ARGB_8888
     * bitmaps at 160,000 bytes each.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Views may only be touched on the main thread, so results from the pool are posted here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final File dir;

    public ImageLoader(File dir) {
        this.dir = dir;
    }

    public void loadNetworkImage(final ImageView view, final String url) {
        Bitmap bitmap = memory.get(url);
        // A memory hit is shown at once with no tag check; the caller has just set the tag, so it
        // matches.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = fetch(url);
                // When the fetch fails or the bytes don't decode, nothing is cached and the view
                // is left as it is.
                if (loaded == null) {
                    return;
                }
                memory.put(url, loaded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch(String url) {
        // The disk copy is a flat file in dir, named by getMD5.MD5Format(url).
        File file = new File(dir, getMD5.MD5Format(url));
        try {
            byte[] bytes;
            if (file.exists()) {
                bytes = read(new FileInputStream(file));
            } else {
                bytes = read(OkHttp3Manager.getManager().getInputStream(url));
                // Creates the folder on the first download; after that it does nothing.
                dir.mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                out.write(bytes);
                out.close();
            }
            // Gives null for bytes that aren't a picture.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until the end of the stream, then closes the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    public void loadLocalImage(String key, int resId, Context context, ImageView view) throws IOException {
        Bitmap bitmap = memory.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap == null) {
                throw new IOException("no picture " + resId);
            }
            memory.put(key, bitmap);
        }
        // The bitmap is cached even when the tag doesn't match, so a later call with the same key
        // hits memory.
        if (key.equals(view.getTag())) {
            view.setImageBitmap(bitmap);
        }
    }

    public Bitmap getImageFromMemoryByImageView(ImageView view) {
        Object tag = view.getTag();
        // Looks the bitmap up by the tag's string form, the same key that loadNetworkImage used.
        return tag == null ? null : memory.get(tag.toString());
    }

    public long getCacheSize() {
        long size = 0;
        // Counts only the top-level files of dir; a missing folder counts as 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    public void clear() {
        memory.evictAll();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
