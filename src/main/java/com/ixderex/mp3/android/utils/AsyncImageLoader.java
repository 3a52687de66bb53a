/*
 * Loads images over HTTP on background threads and hands them back through a Handler on the
 * calling thread. loadDrawable first checks a static soft-reference cache that all instances
 * share. It then skips any URL this instance is already fetching. Otherwise it starts a thread
 * that fetches with one retry, caches the result even when it is null, and posts it to the
 * callback. loadDrawableNoCache does the same without the cache lookup. loadBitmap fetches a
 * Bitmap into the public picture field and broadcasts an intent when it is done.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixderex.mp3.android.utils.http.AbstractHttpApi;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncImageLoader {

    private static MyLogger logger = MyLogger.getLogger("AsyncImageLoader");

    /**
     * The cache is static, so all loaders share it. Soft references let the collector free images
     * under memory pressure. A failed load stores a reference to null, so a later call finds the
     * key but reloads. The loading threads and the caller's thread share it, so it is synchronized.
     */
    private static Map<String, SoftReference<Drawable>> drawableCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    /**
     * Set on the Handler's thread when loadBitmap finishes, and null if both fetch attempts
     * failed.
     */
    public Bitmap picture = null;

    private Context context = null;

    /**
     * This list is per instance and stops one loader from starting two downloads of the same URL
     * at once. The loading threads remove from it, so it is synchronized.
     */
    private List<String> urlsLoading = Collections.synchronizedList(new ArrayList<String>());

    public AsyncImageLoader(Context context) {
        this.context = context;
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    /**
     * Returns a cached drawable at once, after also passing it to the callback; otherwise returns
     * null and the callback runs later, once, unless this URL is already loading here.
     */
    public Drawable loadDrawable(final String imageUrl,
            final ImageCallback callback) {
        logger.d("+++loadImageFromUrl,imageUrl:" + imageUrl);

        Drawable drawable = null;

        // PicCache; one lookup, since a loading thread may clear the cache between two
        SoftReference<Drawable> softReference = drawableCache.get(imageUrl);
        if (softReference != null) {
            drawable = softReference.get();
            if (drawable != null) {
                logger.d("get the cathe");
                callback.imageLoaded(drawable, imageUrl);
                return drawable;
            }
        }

        // A second request for a URL in flight returns null, and its callback is never called;
        // only the first caller gets the image.
        if (urlsLoading.contains(imageUrl)) {
            return null;
        }
        urlsLoading.add(imageUrl);
        // Get DrawableFromUrl
        logger.d("+++loadImageFromUrl,imageUrl:" + imageUrl);
        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one, such as the main thread; the callbacks then run there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                callback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };

        new Thread() {
            @Override
            public void run() {
                Drawable drawable = loadImageFromUrl(context,
                        imageUrl); 

                logger.d("+++loadImageFromUrl,imageUrl:"
                        + imageUrl + ",image is null?" + (drawable == null));
                // One retry; if it also fails, null is cached and delivered to the callback.
                if(drawable==null){
                    drawable  =  loadImageFromUrl(context, imageUrl);
                }
                SoftReference<Drawable> softReference = new SoftReference<Drawable>(
                        drawable);
                // A reference to null still adds the key, so failed URLs count toward the size
                // limit.
                drawableCache.put(imageUrl, softReference);
                // Past 200 entries the map is emptied entirely, so the 201st put drops every
                // cached image, including the one just added.
                if (drawableCache.size() > 200) {
                    drawableCache.clear();
                }
                // Removed after the cache is updated, so a new call for this URL finds the cached
                // image instead of starting a second download.
                urlsLoading.remove(imageUrl);
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }

        }.start();
        return null;
    }


    /*
     * No cache lookup, the loaded picture is still put into the cache
     * callback call once
     */
    public Drawable loadDrawableNoCache(final String imageUrl,
            final ImageCallback callback) {

        logger.d("+++loadImageFromUrl,imageUrl:" + imageUrl);

        // With no cache check, each call not blocked by an in-flight load downloads again, though
        // the result is still cached for loadDrawable.
        if (urlsLoading.contains(imageUrl)) {
            return null;
        }
        urlsLoading.add(imageUrl);
        // Get DrawableFromUrl
        logger.d("+++loadImageFromUrl,imageUrl:" + imageUrl);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                callback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };

        new Thread() {
            @Override
            public void run() {
                Drawable drawable = loadImageFromUrl(context,
                        imageUrl); 

                logger.d("+++loadImageFromUrl,imageUrl:"
                        + imageUrl + ",image is null?" + (drawable == null));
                if(drawable==null){
                    drawable  =  loadImageFromUrl(context, imageUrl);
                }
                SoftReference<Drawable> softReference = new SoftReference<Drawable>(
                        drawable);
                drawableCache.put(imageUrl, softReference);
                if (drawableCache.size() > 200) {
                    drawableCache.clear();
                }
                urlsLoading.remove(imageUrl);
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }

        }.start();
        return null;
    }
    
    /**
     * Blocks the calling thread on the HTTP GET, so it belongs on a background thread; any
     * exception during the request yields null.
     */
    public  static Bitmap loadImagFromUrl(Context context,String url){
        DefaultHttpClient httpClient = AbstractHttpApi
                .createHttpClientSimple(context);
        HttpGet httpGet = new HttpGet(url);
        Bitmap bitmap = null;
        InputStream is = null;
        try {

            // execute http get
            HttpResponse httpResp = httpClient.execute(httpGet);

            // response ok
            if (HttpStatus.SC_OK == httpResp.getStatusLine().getStatusCode()) {
                HttpEntity entity = httpResp.getEntity();
                is = entity.getContent();
            }

            logger.d("+++loadImageFromUrl,url:" + url);
        } catch (MalformedURLException e) {
            logger.d("+++loadImageFromUrl,ex:" + e.toString());
            return bitmap;
        } catch (IOException e) {
            logger.d("+++loadImageFromUrl,ex:" + e.toString());
            return bitmap;
        } catch (Exception e) {
            logger.d("+++loadImageFromUrl,ex:" + e.toString());
            return bitmap;
        }
        bitmap = BitmapFactory.decodeStream(is);

        return bitmap;


    }
    /**
     * Recycling frees the pixel memory, and nulling the field keeps the bitmap from being drawn or
     * recycled again.
     */
    public void  recyleBitmap(){
        if(picture!=null){
            picture.recycle();
            picture =null;
        }
    }

    /**
     * Always returns null; the result lands in picture and a MusicUtils.ACTION_BITMAP_READY
     * broadcast tells receivers to read it. Like loadDrawable, it needs a thread with a Looper.
     */
    public Bitmap loadBitmap( final String imageUrl) {
        // Get DrawableFromUrl
        logger.d("+++loadImageFromUrl,imageUrl:" + imageUrl);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // The field is written before the broadcast, so receivers that read picture after
                // it see the new value.
                picture = (Bitmap) message.obj;
                Intent i = new Intent(MusicUtils.ACTION_BITMAP_READY);
                context.sendBroadcast(i);
            }
        };

        new Thread() {
            @Override
            public void run() {
                // This local shadows the picture field; the field is set only later, in
                // handleMessage.
                Bitmap picture = loadImagFromUrl(context,
                        imageUrl); 

                Log.e("AsyncImageLoader", "+++loadImageFromUrl,imageUrl:"
                        + imageUrl + ",image is null?" + (picture == null));
                if(picture==null){
                    picture  =  loadImagFromUrl(context, imageUrl);
                }
              
                Message message = handler.obtainMessage(0, picture);
                handler.sendMessage(message);
            }

        }.start();
        return null;
    }


    /**
     * Same fetch as loadImagFromUrl but returns a Drawable; it is static and blocking, so the
     * loading threads call it directly.
     */
    public static Drawable loadImageFromUrl(Context context,String url) {
        DefaultHttpClient httpClient = AbstractHttpApi.createHttpClientSimple(context);
        HttpGet httpGet = new HttpGet(url);
        Drawable drawable = null;
        InputStream is = null;
        try {

            // execute http get
            HttpResponse httpResp = httpClient.execute(httpGet);

            // response ok
            if (HttpStatus.SC_OK == httpResp.getStatusLine().getStatusCode()) {
                HttpEntity entity = httpResp.getEntity();
                is = entity.getContent();
            }

            logger.d("+++loadImageFromUrl,url:" + url);
        } catch (MalformedURLException e) {
            logger.d("+++loadImageFromUrl,ex:" + e.toString());
            return drawable;
        } catch (IOException e) {
            logger.d("+++loadImageFromUrl,ex:" + e.toString());
            return drawable;
        } catch (Exception e) {
            logger.d("+++loadImageFromUrl,ex:" + e.toString());
            return drawable;
        }
        drawable = Drawable.createFromStream(is, "src");

        return drawable;
    }

}
