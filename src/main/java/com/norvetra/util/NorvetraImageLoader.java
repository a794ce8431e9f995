/*
 * Loads images into ImageViews through Glide with one of three preset option sets: plain center
 * crop, rounded corners or circular avatar. A single shared instance comes from getInstance. The
 * rounded-corner preset is a mutable field, so setCircularRadius changes what every later
 * loadCircularRadius call uses. GlideCircleTransform does the corner rounding, and
 * ImageLoaderListener is a Glide listener that leaves default handling in place.
 */
package com.norvetra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ihimee.chs.R;

import java.security.MessageDigest;

public class NorvetraImageLoader {
    private static NorvetraImageLoader mNorvetraImageLoader;
    /**
     * Default preset: center crop, a translucent black color while loading and on error, and high
     * request priority.
     */
    private RequestOptions options =new RequestOptions()
            .centerCrop()
            .placeholder(R.color.black_transparent)
            .error(R.color.black_transparent)
            .priority(Priority.HIGH);

    /**
     * Starts with a corner radius of 1 pixel, which looks almost square, until setCircularRadius
     * replaces it.
     */
    private RequestOptions radiusOptions =new RequestOptions()
            .apply(new RequestOptions().centerCrop())
            .transform(new GlideCircleTransform(1))
            .placeholder(R.color.black_transparent)
            .error(R.color.black_transparent)
            .priority(Priority.HIGH);

    /**
     * Circle crop for avatars, with the default round avatar shown while loading and on failure.
     */
    private RequestOptions avatorCircleOptions =RequestOptions.circleCropTransform()
            .placeholder(R.drawable.avatar_default_circle)
            .error(R.drawable.avatar_default_circle)
            .priority(Priority.HIGH);

    private NorvetraImageLoader() {
    }

    /**
     * Double-checked creation, so the lock is taken only while no instance exists yet.
     */
    public static NorvetraImageLoader getInstance() {
        if (mNorvetraImageLoader == null) {
            synchronized (NorvetraImageLoader.class) {
                if (mNorvetraImageLoader == null)
                    mNorvetraImageLoader = new NorvetraImageLoader();
            }
        }
        return mNorvetraImageLoader;
    }

    public void load(Context context, String imageUrl, ImageView imageView){
        // Only this overload skips the load when the context is null; the other load methods pass
        // it straight to Glide.
        if(context != null){
            Glide.with(context).load(imageUrl).apply(options).into(imageView);
        }
    }

    public void load(Context context, int resourceID, ImageView imageView){
        Glide.with(context).load(resourceID).apply(options).into(imageView);
    }

    public void loadAvatarCircular(Context context, String imageUrl, ImageView imageView){
        Glide.with(context).load(imageUrl).apply(avatorCircleOptions).into(imageView);
    }

    /**
     * Replaces the shared rounded preset for every caller of the singleton; the new options carry
     * no priority setting, unlike the initial preset.
     */
    public void setCircularRadius(int radius){
         radiusOptions=new RequestOptions()
                .centerCrop()
                .transform(new GlideCircleTransform(radius))
                .placeholder(R.color.black_transparent)
                .error(R.color.black_transparent);
    }

    /**
     * Same as above but uses the given drawable or color resource id as both placeholder and error
     * image.
     */
    public void setCircularRadius(int radius, int id){
        radiusOptions=new RequestOptions()
                .centerCrop()
                .transform(new GlideCircleTransform(radius))
                .placeholder(id)
                .error(id);
    }

    /**
     * Uses whatever rounded preset is current, so call setCircularRadius first when a specific
     * radius is needed.
     */
    public void loadCircularRadius(Context context, String imageUrl, ImageView imageView){
        Glide.with(context).load(imageUrl).apply(radiusOptions).into(imageView);
    }

    /**
     * Rounds the corners of a bitmap by the given radius in pixels rather than cutting a full
     * circle; the output keeps the source size and ignores the requested width and height.
     */
    public static class GlideCircleTransform extends BitmapTransformation {
        private float radius = 0f;

            public GlideCircleTransform( int radius) {
                this.radius = radius;
            }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        private  Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;
            // Reuses a pooled bitmap of the same size when possible; if the pool yields none, a
            // new ARGB_8888 bitmap is made.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // Painting through a shader of the source lets drawRoundRect fill the rounded shape
            // with the source pixels; CLAMP is enough because the rectangle matches the source
            // exactly.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            // Pixels outside the rounded corners are never drawn, so they remain transparent in
            // the ARGB result.
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }
    }

    /**
     * Returning false from both callbacks lets Glide go on and update the target itself. As an
     * inner class, an instance needs an enclosing loader.
     */
    public class ImageLoaderListener implements RequestListener{

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    }

}
