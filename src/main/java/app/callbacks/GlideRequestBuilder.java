/*
 * Wraps Glide's drawable request builder so that chained calls return this subtype instead of the
 * base RequestBuilder. Each override forwards to the superclass and casts the result. The cast
 * holds only while the base methods return this builder or a copy of the same runtime class;
 * otherwise it throws ClassCastException. A few extra names alias base calls under non-overloaded
 * names, and getDownloadOnlyRequest is the one method that produces a builder for another resource
 * type.
 */
package app.callbacks;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.brisabex.with.R;

import app.ui.GroupPhotoListener;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Request builder whose chained calls return this subtype.
 */

public final class GlideRequestBuilder extends RequestBuilder<Drawable> {

	/**
	 * Starts a fresh builder bound to the given Glide instance and request manager; with Drawable
	 * as the transcode class, loads end as Drawable resources.
	 */
	public GlideRequestBuilder(Glide glide, RequestManager req, Class<Drawable> transcodeClass, Context appContext) {
		super(glide, req, transcodeClass, appContext);
	}

	/**
	 * Copies another builder's model and options but produces the given resource class;
	 * getDownloadOnlyRequest uses this with File.
	 */
	public GlideRequestBuilder(Class transcodeClass, RequestBuilder<?> other) {
		super(transcodeClass, other);
	}

	/**
	 * Same as apply but accepts only RequestOptions; it reaches the base apply through the
	 * override below.
	 */
	public final GlideRequestBuilder applyOptions(RequestOptions options) {
		return (GlideRequestBuilder) super.apply(options);
	}

	@NonNull
	@Override
	public final GlideRequestBuilder addListener(@Nullable RequestListener<Drawable> requestListener) {
		return (GlideRequestBuilder) super.addListener(requestListener);
	}

	@NonNull
	@Override
	public final GlideRequestBuilder apply(@NonNull BaseRequestOptions requestOptions) {
		return (GlideRequestBuilder) super.apply(requestOptions);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder autoClone() {
		return (GlideRequestBuilder) super.autoClone();
	}

	/**
	 * Alias for diskCacheStrategy; both reach the same superclass call.
	 */
	public final GlideRequestBuilder withDiskCache(DiskCacheStrategy diskCacheStrategy) {
		return (GlideRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
	}

	/**
	 * Sets R.drawable.thumb_photo_84 as the error drawable, which Glide shows when the load fails;
	 * the in-progress placeholder is left unchanged.
	 */
	public final GlideRequestBuilder setPhotoPlaceholder() {
		return (GlideRequestBuilder) super.error(R.drawable.thumb_photo_84);
	}

	@CheckResult
	@Override
	public final GlideRequestBuilder centerCrop() {
		// Replaces any earlier bitmap transformation; a later fitCenter or circleCrop replaces
		// this one rather than stacking with it.
		return (GlideRequestBuilder) super.centerCrop();
	}

	@CheckResult
	@Override
	public final GlideRequestBuilder centerInside() {
		return (GlideRequestBuilder) super.centerInside();
	}

	@CheckResult
	@Override
	public final GlideRequestBuilder circleCrop() {
		return (GlideRequestBuilder) super.circleCrop();
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder clone() {
		// Returns an independent copy, so changes to it leave this builder untouched; the cast
		// relies on the copy keeping this runtime class.
		return (GlideRequestBuilder) super.clone();
	}

	/**
	 * Goes through listener, not addListener, so this single listener replaces any set earlier.
	 */
	public final GlideRequestBuilder setRequestListener(GroupPhotoListener requestListener) {
		return (GlideRequestBuilder) super.listener(requestListener);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder decode(@NonNull Class<?> resourceClass) {
		return (GlideRequestBuilder) super.decode(resourceClass);
	}

	@SuppressWarnings("ALL")
	@TargetApi(Build.VERSION_CODES.O)
	@NonNull
	@Override
	public final GlideRequestBuilder disallowHardwareConfig() {
		// Forbids hardware bitmap configs, which exist from API 26 (Build.VERSION_CODES.O) on, so
		// software code can still read decoded pixels.
		return (GlideRequestBuilder) super.disallowHardwareConfig();
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
		return (GlideRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder dontAnimate() {
		return (GlideRequestBuilder) super.dontAnimate();
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder dontTransform() {
		// Drops every transformation set earlier, including centerCrop or fitCenter.
		return (GlideRequestBuilder) super.dontTransform();
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder downsample(@NonNull DownsampleStrategy downsampleStrategy) {
		// Chooses how the source is scaled down toward the requested size while decoding.
		return (GlideRequestBuilder) super.downsample(downsampleStrategy);
	}

	/**
	 * Alias for load(Uri) under a name that needs no overload resolution.
	 */
	public final GlideRequestBuilder loadUri(Uri uri) {
		return (GlideRequestBuilder) super.load(uri);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder encodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
		return (GlideRequestBuilder) super.encodeFormat(compressFormat);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder encodeQuality(int compressQuality) {
		// Quality from 0 to 100, used when a bitmap is re-encoded, such as for the disk cache.
		return (GlideRequestBuilder) super.encodeQuality(compressQuality);
	}

	@SuppressWarnings("ALL")
	@CheckResult
	@Override
	public final GlideRequestBuilder error(@DrawableRes int resourceId) {
		return (GlideRequestBuilder) super.error(resourceId);
	}

	@SuppressWarnings("ALL")
	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder error(@Nullable Drawable drawable) {
		return (GlideRequestBuilder) super.error(drawable);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder error(@Nullable RequestBuilder<Drawable> errorBuilder) {
		// Starts the given builder's load when this request fails, instead of showing a fixed
		// drawable.
		return (GlideRequestBuilder) super.error(errorBuilder);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder error(Object model) {
		// Builds a fallback request for the given model, started only when the primary load fails.
		return (GlideRequestBuilder) super.error(model);
	}

	/**
	 * Alias for load(String).
	 */
	public final GlideRequestBuilder loadUrl(String model) {
		return (GlideRequestBuilder) super.load(model);
	}

	@SuppressWarnings("ALL")
	@CheckResult
	@Override
	public final GlideRequestBuilder fallback(@DrawableRes int resourceId) {
		// Fallback differs from error: it is shown when the model passed to load is null, not when
		// a load fails.
		return (GlideRequestBuilder) super.fallback(resourceId);
	}

	@SuppressWarnings("ALL")
	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder fallback(@Nullable Drawable drawable) {
		return (GlideRequestBuilder) super.fallback(drawable);
	}

	@CheckResult
	@Override
	public final GlideRequestBuilder fitCenter() {
		return (GlideRequestBuilder) super.fitCenter();
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder format(DecodeFormat decodeFormat) {
		return (GlideRequestBuilder) super.format(decodeFormat);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder frame(@IntRange(from = 0) long frameTimeMicros) {
		// Selects the video frame at this time, in microseconds, from 0 upward.
		return (GlideRequestBuilder) super.frame(frameTimeMicros);
	}

	@NonNull
	@CheckResult
	@Override
	public final RequestBuilder getDownloadOnlyRequest() {
		// Copies this builder with File as the resource class and applies the download-only
		// options, so the result is a file rather than a Drawable; hence the base return type.
		return new GlideRequestBuilder(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
	}

	@Override
	public final GlideRequestBuilder listener(RequestListener<Drawable> requestListener) {
		// Clears all earlier listeners and then adds this one; passing null just clears them.
		return (GlideRequestBuilder) super.listener(requestListener);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder load(@Nullable Object model) {
		// Untyped model; the loader registered for its runtime class decides how it is fetched.
		return (GlideRequestBuilder) super.load(model);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder load(@Nullable Bitmap bitmap) {
		return (GlideRequestBuilder) super.load(bitmap);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder load(@Nullable Drawable drawable) {
		return (GlideRequestBuilder) super.load(drawable);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder load(@Nullable String string) {
		return (GlideRequestBuilder) super.load(string);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder load(@Nullable Uri uri) {
		return (GlideRequestBuilder) super.load(uri);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder load(@Nullable File file) {
		return (GlideRequestBuilder) super.load(file);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder load(@RawRes @DrawableRes @Nullable Integer resourceId) {
		// Accepts an Android raw or drawable resource id as the model.
		return (GlideRequestBuilder) super.load(resourceId);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder load(@Nullable URL url) {
		return (GlideRequestBuilder) super.load(url);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder load(@Nullable byte[] model) {
		// Model given as encoded image bytes rather than a location.
		return (GlideRequestBuilder) super.load(model);
	}

	@Override
	public final GlideRequestBuilder lock() {
		// Freezes the options; later changes throw unless autoClone was called, in which case they
		// apply to a copy.
		return (GlideRequestBuilder) super.lock();
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
		// When true, a resource that is not already cached makes the load fail instead of fetching
		// it from the source.
		return (GlideRequestBuilder) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
	}

	@CheckResult
	@Override
	public final GlideRequestBuilder optionalCenterCrop() {
		// The optional variants apply the transform only to resource types that have a matching
		// transformation, skipping others instead of throwing.
		return (GlideRequestBuilder) super.optionalCenterCrop();
	}

	@CheckResult
	@Override
	public final GlideRequestBuilder optionalCenterInside() {
		return (GlideRequestBuilder) super.optionalCenterInside();
	}

	@CheckResult
	@Override
	public final GlideRequestBuilder optionalCircleCrop() {
		return (GlideRequestBuilder) super.optionalCircleCrop();
	}

	@CheckResult
	@Override
	public final GlideRequestBuilder optionalFitCenter() {
		return (GlideRequestBuilder) super.optionalFitCenter();
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder optionalTransform(@NonNull Transformation<Bitmap> transformation) {
		return (GlideRequestBuilder) super.optionalTransform(transformation);
	}

	@NonNull
	@CheckResult
	@Override
	public final <Y> GlideRequestBuilder optionalTransform(Class<Y> resourceClass, Transformation<Y> transformation) {
		return (GlideRequestBuilder) super.optionalTransform(resourceClass, transformation);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder override(int size) {
		// One value sets both sides, so override(200) equals override(200, 200).
		return (GlideRequestBuilder) super.override(size);
	}

	@SuppressWarnings("ALL")
	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder override(int width, int height) {
		return (GlideRequestBuilder) super.override(width, height);
	}

	@SuppressWarnings("ALL")
	@CheckResult
	@Override
	public final GlideRequestBuilder placeholder(@DrawableRes int resourceId) {
		return (GlideRequestBuilder) super.placeholder(resourceId);
	}

	@SuppressWarnings("ALL")
	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder placeholder(@Nullable Drawable drawable) {
		return (GlideRequestBuilder) super.placeholder(drawable);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder priority(@NonNull Priority priority) {
		return (GlideRequestBuilder) super.priority(priority);
	}

	@NonNull
	@CheckResult
	@Override
	public final <Y> GlideRequestBuilder set(@NonNull Option<Y> option, @NonNull Y value) {
		return (GlideRequestBuilder) super.set(option, value);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder signature(@NonNull Key signature) {
		return (GlideRequestBuilder) super.signature(signature);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
		// Fraction from 0 to 1 of the target size to load; 0.5 on a 400x300 view loads 200x150.
		return (GlideRequestBuilder) super.sizeMultiplier(sizeMultiplier);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder skipMemoryCache(boolean skipMemoryCache) {
		return (GlideRequestBuilder) super.skipMemoryCache(skipMemoryCache);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder theme(@NonNull Resources.Theme theme) {
		return (GlideRequestBuilder) super.theme(theme);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder thumbnail(@Nullable RequestBuilder<Drawable> thumbnailRequest) {
		// Runs the given request alongside this one and shows its result until the full load
		// completes.
		return (GlideRequestBuilder) super.thumbnail(thumbnailRequest);
	}

	@SuppressWarnings("ALL")
	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder thumbnail(@Nullable RequestBuilder<Drawable>... thumbnails) {
		return (GlideRequestBuilder) super.thumbnail(thumbnails);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder thumbnail(@Nullable List<RequestBuilder<Drawable>> thumbnails) {
		return (GlideRequestBuilder) super.thumbnail(thumbnails);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder thumbnail(float sizeMultiplier) {
		// Loads the same model at this fraction of the size as a thumbnail; 0.25 with a 400-pixel
		// target gives 100 pixels.
		return (GlideRequestBuilder) super.thumbnail(sizeMultiplier);
	}

	@SuppressWarnings("ALL")
	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder timeout(@IntRange(from=0) int timeout) {
		// Timeout in milliseconds, 0 or more, for the underlying fetch.
		return (GlideRequestBuilder) super.timeout(timeout);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder transform(@NonNull Transformation<Bitmap> transformation) {
		return (GlideRequestBuilder) super.transform(transformation);
	}

	@NonNull
	@CheckResult
	@Override
	public final <Y> GlideRequestBuilder transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
		return (GlideRequestBuilder) super.transform(resourceClass, transformation);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder transforms(@NonNull Transformation<Bitmap>... transformations) {
		// Applies all given transformations in order as one combined transformation.
		return (GlideRequestBuilder) super.transforms(transformations);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder transform(@NonNull Transformation<Bitmap>[] transformations) {
		return (GlideRequestBuilder) super.transform(transformations);
	}

	@CheckResult
	@Override
	public final GlideRequestBuilder transition(TransitionOptions<?, ? super Drawable> transitionOptions) {
		// Sets how the loaded drawable animates into its target.
		return (GlideRequestBuilder) super.transition(transitionOptions);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder useAnimationPool(boolean useAnimationPool) {
		return (GlideRequestBuilder) super.useAnimationPool(useAnimationPool);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestBuilder useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
		// Lets source fetches use an unbounded thread pool instead of the default limited one.
		return (GlideRequestBuilder) super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
	}
}
