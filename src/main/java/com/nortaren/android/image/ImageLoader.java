/*
 * Shows images in ImageViews, trying a memory cache, then a disk cache, then a local file or the
 * network. displayWithSize tags the view with its URL and checks both caches on the caller's
 * thread. On a miss it pushes a request that enqueueRequest and processQueue hand to ImageHandler
 * on a single background thread. The worker decodes and caches the bitmap, then posts the bitmap,
 * or null, to uiHandler as a what=2 message. Cache keys include the thumbnail size, so one URL can
 * be cached at several sizes, and one instance, created by getInstance from an Activity, is
 * shared.
 */
package com.nortaren.android.image;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageLoader {

    private static ImageLoader instance = null;
    /**
     * Holds the application context of the most recent Activity passed in, replaced on every
     * getInstance call; it is used for display metrics and outlives no screen.
     */
    private static Context appContext = null;

    private LruCache memoryCache;
    private DiskImageCache diskCache;

    /**
     * Pending requests; popping takes the newest first, so the view requested last loads first.
     */
    private Stack taskStack = new Stack();

    /**
     * Handler of the "image_loader" worker thread, created by the first processQueue call and
     * reused after that.
     */
    Handler handler;

    /**
     * Requests handed to the worker, in the order they were sent.
     */
    Queue loadingQueue = new LinkedList();

    /**
     * processQueue sends a request only while this is true and sets it to false as soon as it
     * does.
     */
    boolean ready = true;

    boolean dirty = true;

    /**
     * Receives each worker result as a what=2 message carrying the bitmap or null.
     */
    private Handler uiHandler = new BitmapHandler(this);

    private ImageLoader(Activity ctx) {

        ActivityManager manager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = manager.getMemoryClass();
        // The memory class is capped at 32 MB and an eighth of it is used: 64 MB gives 32 * 1024 *
        // 1024 / 8 = 4,194,304 bytes, and 16 MB gives 2,097,152.
        if (memoryClass > 32) {
            memoryClass = 32;
        }
        int availableMemory = 1024 * 1024 * memoryClass / 8;
        memoryCache = new BitmapMemoryCache(this, availableMemory);

        // Limited to 10 MB; null when the cache directory cannot be made writable, so every use
        // checks for null.
        diskCache = DiskImageCache.create(ctx, StorageUtils.getCacheDir(), 10 * 1024 * 1024);
    }

    public static ImageLoader getInstance(Activity ctx) {
        try{
            // The context is replaced even when the instance exists; an exception is logged and
            // the current instance, possibly null, is returned.
            appContext = ctx.getApplicationContext();
            if (instance == null) {
                synchronized (ImageLoader.class) {
                    if (instance == null) {
                        instance = new ImageLoader(ctx);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.log(ImageLoader.class, "inst | Exception, errmsg=" + e.getMessage());
        }
        return instance;
    }

    public void display(ImageView imageView, String url, int defResId) {
        displayWithSize(imageView, url, defResId, 0, 0);
    }

    public void displayWithSize(ImageView imageView, String url, int defResId, int w, int h) {
        if (imageView == null) {
            return;
        }

        // The tag holds the URL last requested for this view, so repeating that URL does nothing,
        // even while its load is pending.
        if (imageView.getTag() != null) {
            if (imageView.getTag().toString().equals(url)) {
                return;
            }
        }

        // A null or empty URL shows defResId when it is not negative and clears the tag, so a
        // later real URL is not skipped.
        if (url == null || url.equals("")) {
            if (defResId >= 0) {
                imageView.setImageResource(defResId);
            }
            imageView.setTag(null);

            return;
        }

        imageView.setTag(url);

        Bitmap bitmap = loadCachedBitmap(url, w, h);

        if (bitmap != null) {
            applyBitmap(imageView, bitmap, false, w);
        } else {
            // Only a non-zero h keeps the size in the request; with h zero, including full-width w
            // == -1, the request is queued at 0 x 0, whose key is also the plain URL.
            if(h!= 0){
                enqueueRequest(new ImageRequest(imageView, url, "", defResId, w, h));
            }else{
                enqueueRequest(new ImageRequest(imageView, url, "", defResId));
            }
        }
    }

    private String buildCacheKey(String url, int w, int h) {
        String wkey = "";
        // 0 x 0 and full-width w == -1 share the plain URL as key; other sizes get their own key,
        // e.g. w 100, h 80 and "img.png" give "_100_80_img.png".
        if ((w == 0 && h == 0) || w == -1) {
            wkey = url;
        } else {
            wkey = "_" + w + "_" + h + "_" + url;
        }

        return wkey;
    }

    private Bitmap loadCachedBitmap(String url, int w, int h) {
        Bitmap bitmap = null;
        String key = buildCacheKey(url, w, h);

        if (key == null || key.isEmpty()) {
            return null;
        }

        bitmap = (Bitmap) memoryCache.get(key);
        if (bitmap != null) {
            LogUtil.log(getClass(), "displayImage | from memory, key=" + key);
            return bitmap;
        }

        // A disk hit is returned without being copied into the memory cache.
        if (diskCache != null) {
            bitmap = diskCache.get(key);
        }

        return bitmap;
    }

    public Bitmap loadBitmap(String url) {
        return fetchAndDecode(url, 0, 0);
    }

    /**
     * On a cache miss the URL is downloaded, decoded, cut to a w x h thumbnail when both are
     * non-zero, and stored in both caches under one key.
     */
    private Bitmap fetchAndDecode(String url, int w, int h) {
        Bitmap bitmap = loadCachedBitmap(url, w, h);
        if (bitmap == null) {
            byte[] data = downloadBytes(url);
            if (data != null) {
                Options opts = new Options();
                opts.inSampleSize = 1;
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                // Images over 1,200,000 bytes at four bytes per pixel decode at half size: 800 x
                // 600 gives 1,920,000, so inSampleSize 2 yields 400 x 300.
                if (((opts.outHeight * opts.outWidth) * 4) > 1200000) {
                    opts.inSampleSize = 2;
                }

                opts.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

                if (w != 0 && h != 0) {
                    // OPTIONS_RECYCLE_INPUT: extractThumbnail recycles the source bitmap.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, w,
                            h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }

                if (bitmap != null && url != null) {
                    String key = buildCacheKey(url, w, h);
                    if (diskCache != null) {
                        diskCache.put(key, bitmap);
                    }
                    memoryCache.put(key, bitmap);
                    dirty = true;
                    LogUtil.log(getClass(), "displayImage | from network, key=" + key);
                }
            }
        }
        return bitmap;
    }

    private void enqueueRequest(ImageRequest request) {
        // Older requests for the same view are dropped, so a reused view loads only the URL it was
        // last given.
        Iterator iter = taskStack.iterator();
        while (iter.hasNext()) {
            ImageRequest queued = (ImageRequest) iter.next();
            if(queued.imageView == request.imageView) {
                iter.remove();
            }
        }

        taskStack.push(request);

        processQueue();
    }

    final void processQueue() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("image_loader");
            thread.start();
            handler = new ImageHandler(thread.getLooper());
        }

        if (ready && taskStack.size() > 0) {
            ImageRequest request = (ImageRequest) taskStack.pop();
            Message msg = handler.obtainMessage(1, request);
            handler.sendMessage(msg);

            ready = false;

            loadingQueue.add(request);
        }
    }

    final void applyBitmap(ImageView imageView, Bitmap bitmap, boolean fade, int w) {
        // w == -1 sets the view to screen width and keeps the aspect ratio: on a 1080-pixel-wide
        // screen a 400 x 300 bitmap gets height 1080 * 300 / 400 = 810.
        if (w == -1) {
            DisplayMetrics dm = DeviceInfo.getDisplayMetrics(appContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    dm.widthPixels, dm.widthPixels * bitmap.getHeight() / bitmap.getWidth());
            imageView.setScaleType(ScaleType.FIT_XY);
            imageView.setLayoutParams(layoutParams);
        }
        if (fade) {
            TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT),
                    new BitmapDrawable(bitmap)
            });
            drawable.setCrossFadeEnabled(true);
            imageView.setImageDrawable(drawable);
            drawable.startTransition(300);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private byte[] downloadBytes(String url) {
        // A fresh client per call, shut down in finally; any exception gives null.
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        try {
            HttpResponse httpResponse = httpClient.execute(request);
            return EntityUtils.toByteArray(httpResponse.getEntity());
        } catch (Exception e) {
            LogUtil.log(this.getClass(),"loadByteArrayFromNetwork | exception=" + e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    class ImageHandler extends Handler {

        public ImageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the worker thread: what=1 loads one request and what=3 stops this thread's
         * looper.
         */
        @Override
        public void handleMessage(Message message) {
            if (message != null) {
                switch (message.what) {
                    case 1:
                        Bitmap bitmap = null;
                        if (message.obj != null && message.obj instanceof ImageRequest) {
                            ImageRequest request = (ImageRequest) message.obj;
                            String imageUrl = request.url;
                            if (imageUrl == null) {
                                // This break leaves the whole switch, so a request without a URL
                                // gets no what=2 reply.
                                break;
                            }

                            // Local paths are decoded here on the worker thread; other URLs try
                            // the disk cache under the request's key and then the network.
                            if (BitmapUtil.isLocalFile(imageUrl)) {
                                Options opts = new Options();
                                opts.inSampleSize = 1;
                                opts.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(imageUrl, opts);

                                if (((opts.outHeight * opts.outWidth) * 4) > 1200000) {
                                    opts.inSampleSize = 2;
                                }

                                opts.inJustDecodeBounds = false;
                                bitmap = BitmapFactory.decodeFile(imageUrl, opts);
                                if (request.thumbWidth != 0
                                        && request.thumbHeight != 0) {
                                    bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                                            request.thumbWidth,
                                            request.thumbHeight,
                                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                                    dirty = true;
                                }
                            } else if (diskCache != null) {
                                bitmap = diskCache.get(buildCacheKey(imageUrl,
                                        request.thumbWidth, request.thumbHeight));
                            }

                            // A local or disk-cache bitmap is added to memory unless the key
                            // already has one, in which case the existing one is kept.
                            if (bitmap != null) {
                                String cacheKey = buildCacheKey(imageUrl,
                                        request.thumbWidth,
                                        request.thumbHeight);
                                if (memoryCache.get(cacheKey) == null) {
                                    memoryCache.put(cacheKey, bitmap);
                                }
                            } else {
                                try {
                                    // fetchAndDecode checks both caches again before downloading;
                                    // running out of memory leaves bitmap null.
                                    bitmap = fetchAndDecode(imageUrl,
                                            request.thumbWidth,
                                            request.thumbHeight);
                                } catch (OutOfMemoryError e) {
                                }
                            }
                        }

                        if (uiHandler != null) {
                            // The reply carries only the bitmap, or null, and not the request it
                            // answers.
                            Message msg = uiHandler.obtainMessage(2, bitmap);

                            uiHandler.sendMessage(msg);
                        }
                        break;
                    case 3:
                        Looper.myLooper().quit();
                        break;
                }
            }
        }
    }

    /**
     * One pending load: the target view, a URL or local path, and a thumbnail size where 0 x 0
     * means full size.
     */
    class ImageRequest {

        ImageView imageView;

        String url;

        String extra;

        int placeholderResId;

        int thumbWidth = 0;

        int thumbHeight = 0;

        ImageRequest(ImageView imageView, String url, String extra, int placeholderResId,
                int thumbWidth, int thumbHeight) {
            this.imageView = imageView;
            this.url = url;
            this.extra = extra;
            this.placeholderResId = placeholderResId;
            this.thumbWidth = thumbWidth;
            this.thumbHeight = thumbHeight;
        }

        ImageRequest(ImageView imageView, String url, String extra, int placeholderResId) {
            this(imageView, url, extra, placeholderResId, 0, 0);
        }
    }
}
