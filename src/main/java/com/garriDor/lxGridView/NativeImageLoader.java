package com.garriDor.lxGridView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of local pictures and videos: decoded on worker threads, kept in a memory cache,
 * handed back on the main thread. Video thumbnails are also saved at getThumbPath(path).
 */
public class NativeImageLoader
{
    private static final String TAG = "NativeImageLoader";
    private final static NativeImageLoader SingleClass = new NativeImageLoader();

    public static NativeImageLoader getInstance() { return SingleClass; }

    public interface NativeImageCallBack
    {
        /**
         * Called on the main thread; bitmap is null when the file could not be decoded.
         */
        void onImageLoader(Bitmap bitmap, String path);
    }

    private final LruCache<String, Bitmap> mMemoryCache;
    private final ExecutorService mThreadPool = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Paths being decoded; a second request for the same path only gets the cache later.
     */
    private final Set<String> Pending = new HashSet<>();

    private NativeImageLoader()
    {
        // An eighth of the heap, counted in KB.
        int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Thumbnail file of a video: "<dir>/.thumb/<file name>.jpg".
     */
    public static String getThumbPath(String path)
    {
        File f = new File(path);
        return new File(new File(f.getParentFile(), ".thumb"), f.getName() + ".jpg").getPath();
    }

    public void trimMemCache()
    {
        mMemoryCache.evictAll();
    }

    /**
     * Returns the cached thumbnail at once, or null and decodes it in the background, sized to
     * about size (0,0 means a default of 256 px).
     */
    public Bitmap loadNativeImage(final String path, final Point size, final NativeImageCallBack callBack)
    {
        if(path == null) { return null; }
        Bitmap bitmap = mMemoryCache.get(path);
        if(bitmap != null) { return bitmap; }
        if(!new File(path).isFile()) { return null; }
        synchronized (Pending)
        {
            if(!Pending.add(path)) { return null; }
        }
        final int reqSize = size == null ? 0 : Math.max(size.x, size.y);
        mThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final Bitmap bmp = decodeThumb(path, reqSize > 0 ? reqSize : 256);
                if(bmp != null) { mMemoryCache.put(path, bmp); }
                synchronized (Pending) { Pending.remove(path); }
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(callBack != null) { callBack.onImageLoader(bmp, path); }
                    }
                });
            }
        });
        return null;
    }

    /**
     * A picture is decoded with a sample size; anything BitmapFactory cannot read is taken as a
     * video, whose frame comes from the saved thumbnail or is made and saved.
     */
    private static Bitmap decodeThumb(String path, int reqSize)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        if(opt.outWidth > 0 && opt.outHeight > 0)
        {
            return decodeSampled(path, opt.outWidth, opt.outHeight, reqSize);
        }
        String thumb = getThumbPath(path);
        if(new File(thumb).isFile())
        {
            Bitmap bmp = BitmapFactory.decodeFile(thumb);
            if(bmp != null) { return bmp; }
        }
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if(bmp == null) { return null; }
        File tf = new File(thumb);
        tf.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(tf))
        {
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        catch (Exception e)
        {
            Log.e(TAG, "save thumb: " + thumb, e);
        }
        return bmp;
    }

    private static Bitmap decodeSampled(String path, int w, int h, int reqSize)
    {
        // For example a 4000 x 3000 photo for 324 px decodes with sample size 8 (500 x 375).
        int sample = 1;
        while(Math.min(w, h) / (sample * 2) >= reqSize) { sample *= 2; }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opt);
    }
}
