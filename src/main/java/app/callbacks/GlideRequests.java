/*
 * Glide RequestManager subclass that makes drawable requests produce GlideRequestBuilder instead
 * of Glide's plain RequestBuilder. The as() override substitutes GlideRequestBuilder when the
 * resource class is Drawable; Glide's load overloads and asDrawable() reach as(Drawable.class), so
 * their results here can be cast to GlideRequestBuilder. Bitmap, GIF and file requests pass other
 * classes to as() and keep Glide's own builder. The configuration methods only narrow the return
 * type to GlideRequests, and setRequestOptions keeps the stored default options a
 * GlideRequestOptions.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.brisabex.with.R;

import java.io.File;
import java.net.URL;

public final class GlideRequests extends RequestManager {
    /**
     * All four arguments go unchanged to RequestManager, which ties requests to the given
     * lifecycle.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                  @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    public final RequestBuilder<Bitmap> asBitmapRequest() {
        // Drawable requests come from as() below as GlideRequestBuilder; bitmap ones are Glide's
        // own builder.
        return super.asBitmap();
    }

    /**
     * Same result as asGif() below, under a second name.
     */
    @NonNull
    @CheckResult
    public final RequestBuilder<GifDrawable> asGifRequest() {
        return super.asGif();
    }

    /**
     * Same as load(String); a null string is passed on to Glide unchanged.
     */
    @NonNull
    @CheckResult
    public final GlideRequestBuilder loadString(@Nullable String str) {
        return ( GlideRequestBuilder ) super.load( str );
    }

    @NonNull
    @CheckResult
    public final GlideRequestBuilder loadUri(@Nullable Uri uri) {
        return ( GlideRequestBuilder ) super.load( uri );
    }

    /**
     * Loads the R.raw.loading resource through Glide's resource-id path, giving a drawable
     * builder.
     */
    @NonNull
    @CheckResult
    public final GlideRequestBuilder loadLoadingPlaceholder() {
        return ( GlideRequestBuilder ) super.load( R.raw.loading );
    }

    /**
     * The cast holds because the base method returns this same manager.
     */
    @NonNull
    public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
        return ( GlideRequests ) super.addDefaultRequestListener( listener );
    }

    @NonNull
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return ( GlideRequests ) super.applyDefaultRequestOptions( requestOptions );
    }

    @NonNull
    @CheckResult
    @SuppressWarnings("unchecked")
    public <ResourceType> RequestBuilder<ResourceType> as(@NonNull Class<ResourceType> cls) {
        // Every drawable request starts here, so changing the builder class here breaks every
        // cast in this class.
        if (cls != Drawable.class) return super.as( cls );
        return ( RequestBuilder<ResourceType> ) ( RequestBuilder<?> ) new GlideRequestBuilder( this.glide, this, ( Class<Drawable> ) ( Class<?> ) cls, this.context );
    }

    @NonNull
    @CheckResult
    public RequestBuilder<Bitmap> asBitmap() {
        return super.asBitmap();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder asDrawable() {
        return ( GlideRequestBuilder ) super.asDrawable();
    }

    @NonNull
    @CheckResult
    public RequestBuilder<File> asFile() {
        return super.asFile();
    }

    @NonNull
    @CheckResult
    public RequestBuilder<GifDrawable> asGif() {
        return super.asGif();
    }

    @NonNull
    public synchronized GlideRequests clearOnStop() {
        return ( GlideRequests ) super.clearOnStop();
    }

    @NonNull
    @CheckResult
    public RequestBuilder<File> download(@Nullable Object model) {
        return super.download( model );
    }

    @NonNull
    @CheckResult
    public RequestBuilder<File> downloadOnly() {
        return super.downloadOnly();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder load(@Nullable Bitmap bitmap) {
        return ( GlideRequestBuilder ) super.load( bitmap );
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder load(@Nullable Drawable drawable) {
        return ( GlideRequestBuilder ) super.load( drawable );
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder load(@Nullable String str) {
        return ( GlideRequestBuilder ) super.load( str );
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder load(@Nullable Uri uri) {
        return ( GlideRequestBuilder ) super.load( uri );
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder load(@Nullable File file) {
        return ( GlideRequestBuilder ) super.load( file );
    }

    /**
     * The Integer is read as a raw or drawable resource id.
     */
    @NonNull
    @CheckResult
    public GlideRequestBuilder load(@RawRes @DrawableRes @Nullable Integer num) {
        return ( GlideRequestBuilder ) super.load( num );
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder load(@Nullable URL url) {
        return ( GlideRequestBuilder ) super.load( url );
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder load(@Nullable byte[] bArr) {
        return ( GlideRequestBuilder ) super.load( bArr );
    }

    /**
     * Accepts any model type Glide has a loader for; the builder is still the drawable one.
     */
    @NonNull
    @CheckResult
    public GlideRequestBuilder load(@Nullable Object obj) {
        return ( GlideRequestBuilder ) super.load( obj );
    }

    @NonNull
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return ( GlideRequests ) super.setDefaultRequestOptions( requestOptions );
    }

    /**
     * Options that are not already GlideRequestOptions are copied into a new GlideRequestOptions,
     * so the manager always stores that subclass.
     */
    public void setRequestOptions(@NonNull RequestOptions requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions( requestOptions );
        } else {
            super.setRequestOptions( new GlideRequestOptions().applyOptions( requestOptions ) );
        }
    }
}
