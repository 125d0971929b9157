/*
 * Subclasses Glide's RequestOptions so that option chains keep the GlideRequestOptions type. Each
 * method forwards to the superclass and casts, which holds only while the superclass returns this
 * object or a copy of its runtime class. Options carry no model or target, so one instance can be
 * applied to many builders through apply. Calling lock after configuring makes it read-only, and
 * autoClone lets a locked instance yield changed copies instead of throwing.
 */
package app.callbacks;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls return this subtype.
 */

public final class GlideRequestOptions extends RequestOptions {

	/**
	 * Same as apply but accepts only RequestOptions, forwarding to the base apply.
	 */
	public final GlideRequestOptions applyOptions(RequestOptions options) {
		return (GlideRequestOptions) super.apply(options);
	}

	@Override
	public final GlideRequestOptions apply(BaseRequestOptions baseRequestOptions) {
		// Copies the values set in the argument onto this object; values present in both end up as
		// the argument's.
		return (GlideRequestOptions) super.apply(baseRequestOptions);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions autoClone() {
		// Lets changes on a locked instance go to a copy, leaving a shared original unchanged.
		return (GlideRequestOptions) super.autoClone();
	}

	@CheckResult
	@Override
	public final GlideRequestOptions centerCrop() {
		// Replaces earlier bitmap transformations; a later fitCenter or circleCrop replaces this
		// one again rather than stacking.
		return (GlideRequestOptions) super.centerCrop();
	}

	@CheckResult
	@Override
	public final GlideRequestOptions centerInside() {
		return (GlideRequestOptions) super.centerInside();
	}

	@CheckResult
	@Override
	public final GlideRequestOptions circleCrop() {
		return (GlideRequestOptions) super.circleCrop();
	}

	@Override
	public final GlideRequestOptions clone() {
		// Gives an unlocked independent copy; the cast relies on it keeping this runtime class.
		return (GlideRequestOptions) super.clone();
	}

	@Override
	public final GlideRequestOptions decode(Class<?> resourceClass) {
		// Restricts decoding to the given resource class.
		return (GlideRequestOptions) super.decode(resourceClass);
	}

	@SuppressWarnings("ALL")
	@TargetApi(Build.VERSION_CODES.O)
	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions disallowHardwareConfig() {
		return (GlideRequestOptions) super.disallowHardwareConfig();
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
		return (GlideRequestOptions) super.diskCacheStrategy(strategy);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions dontAnimate() {
		return (GlideRequestOptions) super.dontAnimate();
	}

	@CheckResult
	@Override
	public final GlideRequestOptions dontTransform() {
		// Removes every transformation, including a centerCrop or circleCrop set earlier.
		return (GlideRequestOptions) super.dontTransform();
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
		return (GlideRequestOptions) super.downsample(strategy);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
		return (GlideRequestOptions) super.encodeFormat(format);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions encodeQuality(int quality) {
		// Value from 0 to 100, used only when bitmaps are encoded, such as into the disk cache.
		return (GlideRequestOptions) super.encodeQuality(quality);
	}

	@SuppressWarnings("ALL")
	@CheckResult
	@Override
	public final GlideRequestOptions error(@DrawableRes int resourceId) {
		return (GlideRequestOptions) super.error(resourceId);
	}

	@SuppressWarnings("ALL")
	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions error(@Nullable Drawable drawable) {
		return (GlideRequestOptions) super.error(drawable);
	}

	@SuppressWarnings("ALL")
	@CheckResult
	@Override
	public final GlideRequestOptions fallback(@DrawableRes int resourceId) {
		// Shown when the model is null, whereas error applies when a load of a non-null model
		// fails.
		return (GlideRequestOptions) super.fallback(resourceId);
	}

	@SuppressWarnings("ALL")
	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions fallback(@Nullable Drawable drawable) {
		return (GlideRequestOptions) super.fallback(drawable);
	}

	@CheckResult
	@Override
	public final GlideRequestOptions fitCenter() {
		return (GlideRequestOptions) super.fitCenter();
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions format(@NonNull DecodeFormat format) {
		return (GlideRequestOptions) super.format(format);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions frame(@IntRange(from = 0) long frameTimeMicros) {
		return (GlideRequestOptions) super.frame(frameTimeMicros);
	}

	@Override
	public final GlideRequestOptions lock() {
		// Makes further changes throw unless autoClone is on; lock before sharing an instance
		// between builders.
		return (GlideRequestOptions) super.lock();
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
		// True makes the load fail when the resource is not already cached.
		return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
	}

	@CheckResult
	@Override
	public final GlideRequestOptions optionalCenterCrop() {
		// The optional variants skip resource types without a matching transformation instead of
		// throwing.
		return (GlideRequestOptions) super.optionalCenterCrop();
	}

	@CheckResult
	@Override
	public final GlideRequestOptions optionalCenterInside() {
		return (GlideRequestOptions) super.optionalCenterInside();
	}

	@CheckResult
	@Override
	public final GlideRequestOptions optionalCircleCrop() {
		return (GlideRequestOptions) super.optionalCircleCrop();
	}

	@CheckResult
	@Override
	public final GlideRequestOptions optionalFitCenter() {
		return (GlideRequestOptions) super.optionalFitCenter();
	}

	@CheckResult
	@Override
	public final GlideRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
		return (GlideRequestOptions) super.optionalTransform(transformation);
	}

	@CheckResult
	@Override
	public final <Y> GlideRequestOptions optionalTransform(Class<Y> resourceClass, Transformation<Y> transformation) {
		return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions override(int size) {
		// One value for both sides; override(128) equals override(128, 128).
		return (GlideRequestOptions) super.override(size);
	}

	@SuppressWarnings("ALL")
	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions override(int width, int height) {
		return (GlideRequestOptions) super.override(width, height);
	}

	@SuppressWarnings("ALL")
	@CheckResult
	@Override
	public final GlideRequestOptions placeholder(@DrawableRes int resourceId) {
		// Drawable shown while the load is in progress.
		return (GlideRequestOptions) super.placeholder(resourceId);
	}

	@SuppressWarnings("ALL")
	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions placeholder(@Nullable Drawable drawable) {
		return (GlideRequestOptions) super.placeholder(drawable);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions priority(@NonNull Priority priority) {
		return (GlideRequestOptions) super.priority(priority);
	}

	@NonNull
	@CheckResult
	@Override
	public final <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
		// Stores a typed option that loaders and decoders can read; setting the same option again
		// replaces its value.
		return (GlideRequestOptions) super.set(option, value);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions signature(@NonNull Key signature) {
		// Extra key mixed into the cache key, so changing the signature makes earlier cached
		// results miss.
		return (GlideRequestOptions) super.signature(signature);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
		// Fraction from 0 to 1 of the target size; 0.5 on a 300x300 view loads 150x150.
		return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
		// True keeps the result out of the memory cache and skips lookups there.
		return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions theme(@NonNull Resources.Theme theme) {
		return (GlideRequestOptions) super.theme(theme);
	}

	@SuppressWarnings("ALL")
	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions timeout(@IntRange(from = 0) int timeout) {
		// Timeout in milliseconds, 0 or more, for the fetch.
		return (GlideRequestOptions) super.timeout(timeout);
	}

	@CheckResult
	@Override
	public final GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
		// Single bitmap transformation that replaces any earlier one.
		return (GlideRequestOptions) super.transform(transformation);
	}

	@CheckResult
	@Override
	public final GlideRequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
		// Several transformations combined into one and applied in the given order.
		return (GlideRequestOptions) super.transform(transformations);
	}

	@CheckResult
	@Override
	public final <Y> GlideRequestOptions transform(Class<Y> resourceClass, Transformation<Y> transformation) {
		// Transformation for the given resource class, used when the loaded type is not a Bitmap.
		return (GlideRequestOptions) super.transform(resourceClass, transformation);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
		// Forwards to the superclass's transforms, which combines the given transformations like
		// transform with several arguments.
		return (GlideRequestOptions) super.transforms(transformations);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions useAnimationPool(boolean useAnimationPool) {
		// Lets animated resources run their work on a dedicated animation thread pool.
		return (GlideRequestOptions) super.useAnimationPool(useAnimationPool);
	}

	@NonNull
	@CheckResult
	@Override
	public final GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
		// Lets source fetches use an unbounded thread pool instead of the default limited one.
		return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
	}
}
