/*
 * A Glide RequestManager subclass that narrows return types to GlideRequests and GlideRequest, so
 * callers can chain options without casting. Each override delegates to the superclass and casts
 * the result. The casts hold because Glide's RequestManager builds its typed requests through
 * as(), which is overridden here to create GlideRequest. setRequestOptions converts plain
 * RequestOptions into GlideOptions, so the stored defaults are always GlideOptions.
 */
package com.privotra.android.sunshine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {

    /*
     * Every constructor of your extended RequestManager must take in an
     * instance of {@code Glide}, {@code Lifecycle},
     * {@link RequestManagerTreeNode}, and {@code Context} and pass them to
     * super.
     */

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // Glide requires these four arguments to be passed unchanged to the superclass.
        super(glide, lifecycle, treeNode, context);
    }


    @Override
    @NonNull
    public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // The superclass returns this manager, so the cast to GlideRequests holds.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Options that are already GlideOptions are stored as they are.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            // A plain RequestOptions is copied into a new GlideOptions through apply().
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }

    @Override
    @NonNull
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceType) {
        // Factory for every typed request. The glide and context fields come from RequestManager.
        return new GlideRequest<>(glide, this, resourceType, context);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        // asBitmap builds its request through as(Bitmap.class), which yields a GlideRequest.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<GifDrawable> asGif() {
        // Same pattern as asBitmap, for animated GIF resources.
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        // The load overloads below also go through asDrawable, so their results are
        // GlideRequest<Drawable> as well.
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @SuppressWarnings("deprecation")
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        // The warning suppression covers the superclass's deprecated load(Bitmap) path.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable String string) {
        // The string is handed to Glide's model loaders, such as a URL or file path.
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@RawRes @DrawableRes @Nullable Integer integer) {
        // The Integer is taken as a raw or drawable resource id, as the annotations state.
        return (GlideRequest<Drawable>) super.load(integer);
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable URL url) {
        // Marked deprecated to match the superclass's load(URL), and it keeps no @NonNull.
        return (GlideRequest<Drawable>) super.load(url);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable byte[] bytes) {
        return (GlideRequest<Drawable>) super.load(bytes);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Object object) {
        // Catch-all overload for any model type Glide has a loader for.
        return (GlideRequest<Drawable>) super.load(object);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<File> downloadOnly() {
        // Requests that resolve to the downloaded File rather than a decoded image.
        return (GlideRequest<File>) super.downloadOnly();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<File> download(@Nullable Object object) {
        // Like downloadOnly, but with the model given directly.
        return (GlideRequest<File>) super.download(object);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<File> asFile() {
        // Returns a File-typed request without setting a model yet.
        return (GlideRequest<File>) super.asFile();
    }
}
