/*
 * Runs one short action on a stored target object, with the action chosen by a selector fixed in
 * the constructor. run() switches on the selector, casts the target to the type that case expects
 * and acts on it: it may invalidate a menu, run a pending runnable, load emoji font metadata,
 * dispatch pause and stop events, recreate an activity, advance spring animations by one frame or
 * save a string queue to preferences. Selector and target must match, or the cast throws
 * ClassCastException. Both fields are final, so one instance can be posted again and again; case
 * 13 reposts the handler's stored d_2 on each frame while animations remain.
 */
package androidx.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.h0_2;
import androidx.lifecycle.f0_2;

import app.leave.TaskRunnable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.journeyapps.barcodescanner.BarcodeView;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;

import z8.q0_2;

// Runs one of several small tasks, chosen by b, on the object held in p.
public final class d_2 implements Runnable
{

    /**
     * Selector read by run(): 0 to 18 each pick a case, and any other value, negatives included,
     * falls to the messaging-timeout default.
     */
    public final int b;
    /**
     * Target of the action; its runtime type must be the one that the case for b casts it to.
     */
    public final Object p;

    public d_2(final Object target, final int kind)
    {
        super();
        this.b = kind;
        this.p = target;
    }

    /**
     * Joins every string in the deque s, each followed by separator r, and commits the result
     * under key q in preferences p. For example, entries "a" and "b" with separator "," store
     * "a,b,", and an empty deque stores "". The whole write happens while holding the deque's
     * monitor, so other code that locks on it cannot change the deque mid-iteration. commit()
     * writes synchronously, so the value is stored before the lock is released.
     */
    private final void a()
    {
        final c2.n_2 queue = (c2.n_2)this.p;
        synchronized((ArrayDeque)queue.s)
        {
            final SharedPreferences.Editor editor = ((SharedPreferences)queue.p).edit();
            final String key = (String)queue.q;
            final StringBuilder builder = new StringBuilder();
            for (String entry : (ArrayDeque<String>)queue.s) {
                builder.append(entry);
                builder.append((String)queue.r);
            }
            editor.putString(key, builder.toString()).commit();
        }
    }

    @Override
    public final void run() {

        switch(this.b){

            case 0: {
                {
                    final h0_2 fragmentActivity = (h0_2)this.p;
                    fragmentActivity.invalidateOptionsMenu();
                    return;
                }
            }

            case 1: {
                {
                    // Runs the pending runnable at most once and then clears the field, so a
                    // repeated post finds null and does nothing. If the runnable throws, the field
                    // is not cleared.
                    final l_2 holder = (l_2) this.p;
                    final Runnable mRunnable = holder.p;
                    if(mRunnable != null) {
                        mRunnable.run();
                        holder.p = (Runnable) null;
                        return;
                    }else{

                        return;
                    }
                }
            }

            case 2: {
                o_2.a((o_2) this.p);
                return;
            }

            case 3: {
                final androidx.emoji2.text.v_2 emojiCompat_InitCallback = (androidx.emoji2.text.v_2)this.p;

                // Returns early when h is already null. The check is made under lock d, the same
                // lock that guards h further down.
                synchronized(emojiCompat_InitCallback.d){

                    if(emojiCompat_InitCallback.h == null)
                    {
                        return;
                    }
                }

                try {
                    // d() supplies the font info, and its status e must be 0. Any other status, 2
                    // included, ends in the RuntimeException, which the outer catch passes to F on
                    // h.
                    final k0.i_2 fontInfo = emojiCompat_InitCallback.d();
                    final int n = fontInfo.e;
                    if (n == 2) {
                        synchronized (emojiCompat_InitCallback.d) {
                        }
                    }

                    if (n != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + n + ")");
                    }

                    final e2.i_2 metadataRepo;
                    try {
                        final int i = j0.l_2.a;
                        // The two trace sections are nested: the inner one closes before the outer
                        // one, and each finally block closes its own section even when loading
                        // throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");

                        final d3.j_2 fontProviderHelper = emojiCompat_InitCallback.c;
                        final Context mContext = emojiCompat_InitCallback.a_3;
                        fontProviderHelper.getClass();

                        final k0.i_2[] fonts = {fontInfo};
                        final int n2 = 0;

                        final Typeface g = e0.g_2.a.g(mContext, fonts, n2);
                        final MappedByteBuffer o2 = v1.z_2.o(emojiCompat_InitCallback.a_3, fontInfo.a);

                        // A missing typeface or a failed file mapping aborts loading with an
                        // exception, and the catch below reports it through F.
                        if (o2 == null || g ==null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new e2.i_2(g, s1.i_2.v(o2));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }

                    // Reads h again under the lock rather than relying on the earlier check,
                    // because loading ran without the lock. A repository goes to G on success and
                    // a throwable goes to F on failure. b() runs on both paths, outside the lock.
                    synchronized (emojiCompat_InitCallback.d) {
                        final e2.f_2 mFinalMetadata = emojiCompat_InitCallback.h;
                        if (mFinalMetadata != null) {
                            mFinalMetadata.G(metadataRepo);
                        }
                    }
                    emojiCompat_InitCallback.b();

                }catch(final Throwable t)
                {
                    synchronized(emojiCompat_InitCallback.d)
                    {
                        final e2.f_2 mFinalMetadata = emojiCompat_InitCallback.h;
                        if(mFinalMetadata!=null)
                        {
                            mFinalMetadata.F(t);
                        }
                    }
                    emojiCompat_InitCallback.b();
                }
                return;
            }



            case 4: {

                // Dispatches ON_PAUSE when counter p is 0 and sets q. It then dispatches ON_STOP
                // when counter b is 0 and q is set, and sets r. For example, p=0 and b=0 give both
                // events; p=0 and b=1 give only the pause; p=1 leaves q as it was, so the stop
                // fires only if an earlier run set q.
                final f0_2 lifecycleRegistry = (f0_2)this.p;
                final androidx.lifecycle.v_2 mLifecycleRegistry = lifecycleRegistry.t;

                if(lifecycleRegistry.p==0)
                {
                    lifecycleRegistry.q = true;
                    mLifecycleRegistry.e(androidx.lifecycle.m_2.ON_PAUSE);
                }

                if(lifecycleRegistry.b==0 && lifecycleRegistry.q)
                {
                    mLifecycleRegistry.e(androidx.lifecycle.m_2.ON_STOP);
                    lifecycleRegistry.r = true;
                }

                return;
            }

            case 5: {

                final Activity activity = (Activity)this.p;

                // A finishing activity is left alone.
                if (activity.isFinishing()) {
                    return;
                }

                Handler mHandler = b0.h.g;

                Method mRecreateMethod = b0.h.f;

                // API 28 and later use the public recreate() directly.
                if (Build.VERSION.SDK_INT >= 28) {
                    activity.recreate();
                } else {

                    // The reflective path is tried only when at least one of e or d is present
                    // and, on API 26 or 27, the method f was found. Otherwise control drops to the
                    // plain recreate() below.
                    if ((Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27 || mRecreateMethod != null)
                            && (b0.h.e != null || b0.h.d != null)) {

                        boolean invokeFlag = true;

                        try {
                            // Token c and activity thread b are read reflectively from the
                            // activity. If either is null, control falls through to the plain
                            // recreate().
                            final Object mToken = b0.h.c.get(activity);
                            if (mToken != null) {
                                final Object mActivityThread = b0.h.b.get(activity);

                                if (mActivityThread != null) {
                                    final Application mApplication = activity.getApplication();
                                    // The callback is registered before recreation, and a kind-3
                                    // task holding the callback and token is posted first. The
                                    // finally block posts a kind-4 task with the application and
                                    // callback, so that task is queued whether recreation returns
                                    // normally or throws.
                                    final b0.g_2 mLifecycleCallback = new b0.g_2(activity);
                                    mApplication.registerActivityLifecycleCallbacks(mLifecycleCallback);

                                    mHandler.post(new TaskRunnable(
                                            (Object)mLifecycleCallback, mToken,3,false
                                    ));

                                    // Only API 26 and 27 call f reflectively, with the token and
                                    // nine fixed arguments. Other versions below 28 call
                                    // recreate() inside the same register-and-post bracket.
                                    if (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) {
                                        invokeFlag = false;
                                    }
                                    try {
                                        if(invokeFlag) {
                                            mRecreateMethod.invoke(mActivityThread, new Object[]{
                                                    mToken, null, null, 0, false, null, null, false, false
                                            });
                                        }else {
                                            activity.recreate();
                                        }
                                    }finally{
                                        mHandler.post(new TaskRunnable((Object)mApplication,(Object)mLifecycleCallback,4,false));
                                    }
                                    return;
                                }
                            }
                        }catch(final Throwable ignored){

                        }
                    }
                    // Reached when the reflective preconditions fail, when the token or thread is
                    // null, or when any step throws; the throwable is discarded. A throw from the
                    // reflective call therefore leads here after the kind-4 task has already been
                    // posted.
                    activity.recreate();
                }
                return;
            }

            case 6: {
                {
                    final MaterialButton materialButton = (MaterialButton)this.p;
                    MaterialButton.a(materialButton);
                    return;
                }
            }

            case 7: {
                {
                    final CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) this.p;
                    carouselLayoutManager.m0();
                    return;
                }
            }

            case 8: {
                {

                    j7.g_2.a((BarcodeView) ((z5.c_2) this.p).b);
                    return;
                }
            }

            case 9: {
                {
                    // Clears b on the held object before calling a(), so a() sees it false.
                    final k7.b_2 manager = ((k7.a_2)this.p).a;
                    manager.b = false;
                    manager.a();
                    return;
                }
            }

            case 10: {
                {
                    // Gets the InputMethodManager for the view's context and asks it to show the
                    // soft keyboard for this view. Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                    final View view = (View)this.p;
                    ((InputMethodManager)c0.g_2.e(view.getContext(),InputMethodManager.class)).showSoftInput(view,1);
                    return;
                }
            }

            case 11: {
                {

                    final e2.i_2 holder = (e2.i_2)this.p;

                    final v2.c_2 task = (v2.c_2)holder.r;

                    // Registers a d6.b_2 with kind 10, wrapping the holder, on the task stored in
                    // r.
                    final d6.b_2 onSuccessListener = new d6.b_2(holder,10);

                    ((u2.i_2)task).k(onSuccessListener);

                    return;
                }
            }

            case 12: {
                {

                    final e4.d_2 holder = (e4.d_2)this.p;
                    // c is reset before any check, on every path. If i reports f() as true, a() is
                    // called again with the same b and the case ends. Otherwise r(b) runs only
                    // when h is 2.
                    holder.c = false;
                    final SideSheetBehavior behavior = (SideSheetBehavior)holder.e;
                    final u0.d_2 bottomSheetState = behavior.i;

                    if(bottomSheetState!=null && bottomSheetState.f() )
                    {
                        holder.a(holder.b);
                        return;
                    }

                    if(behavior.h == 2)
                    {
                        behavior.r(holder.b);
                    }

                    return;
                }
            }

            case 13: {

                // Advances every registered spring animation by one frame. The first uptime read
                // becomes each animation's new frame time; the second is compared with the delayed
                // start times.
                final v0.b_2 springAnimationHandler = (v0.b_2)((v0.b_2)this.p).c.p;

                final long uptimeMillis = SystemClock.uptimeMillis();
                final ArrayList mAnimationCallbacks = springAnimationHandler.b;

                final long uptimeMillis1 = SystemClock.uptimeMillis();

                // Iterates by index against the live size. Finished animations are set to null
                // rather than removed, so indices stay valid during the loop, and null slots are
                // skipped.
                for (int mCurrentIteration = 0; mCurrentIteration < mAnimationCallbacks.size(); mCurrentIteration++) {

                    final v0.d_2 animation = (v0.d_2)mAnimationCallbacks.get(mCurrentIteration);

                    if (animation == null) {
                        continue;
                    }

                    final androidx.collection.k_2 delayedStartTimes = springAnimationHandler.a;
                    // A delayed start time at or after now skips this animation for the frame. An
                    // earlier time is removed and the animation runs normally.
                    final Long endTime = (Long)delayedStartTimes.get(animation);

                    if (endTime != null) {
                        if (endTime >= uptimeMillis1) {
                            continue;
                        }
                        delayedStartTimes.remove(animation);
                    }

                    final long mStartTime = animation.f;

                    // On the first frame, indicated by a start time of 0, only the time is
                    // recorded and the current value b is reported; no physics step runs.
                    if (mStartTime == 0L) {
                        animation.f = uptimeMillis;
                        animation.c(animation.b);
                        continue;
                    }

                    animation.f = uptimeMillis;

                    final float timeUnits = v0.d_2.b().g;

                    // Elapsed time is divided by the scale g. For example, 32 ms elapsed gives 16
                    // with g=2.0 and 64 with g=0.5, while g=0 uses Integer.MAX_VALUE as the step.
                    final long min = (timeUnits == 0.0f) ? 2147483647L : ((long) ((uptimeMillis - mStartTime) / timeUnits));

                    boolean finished;

                    // With l set, the animation jumps to the target i, applying any pending target
                    // k first, zeroes its velocity and finishes on this frame.
                    if (animation.l) {

                        final float mPendingPosition = animation.k;

                        if (mPendingPosition != Float.MAX_VALUE) {
                            animation.j.i = mPendingPosition;
                            animation.k = Float.MAX_VALUE;
                        }

                        animation.b = (float) animation.j.i;
                        animation.a = 0.0f;
                        animation.l = false;
                        finished = true;
                    } else {

                        if (animation.k != Float.MAX_VALUE) {

                            final v0.e_2 mSpring = animation.j;
                            final double mValue = animation.b;
                            final double mVelocity = animation.a;

                            // A pending target splits the step into two halves. Integer division
                            // drops an odd millisecond, so a step of 33 becomes two steps of 16.
                            final long n2 = min / 2L;

                            // Advance half the step, move to the pending position, then advance the rest.
                            final g4.e_2 a2 = mSpring.a(mValue, mVelocity, n2);

                            final v0.e_2 j = animation.j;
                            j.i = animation.k;
                            animation.k = Float.MAX_VALUE;

                            final g4.e_2 a3 = j.a(a2.a, a2.b, n2);

                            animation.b = a3.a;
                            animation.a = a3.b;

                        } else {

                            final g4.e_2 a6 = animation.j.a((double) animation.b, (double) animation.a, min);

                            animation.b = a6.a;
                            animation.a = a6.b;

                        }

                        // Clamps the value into the finite float range before the rest check.
                        animation.b = Math.max(animation.b, -3.4028235E38f);
                        animation.b = Math.min(animation.b, Float.MAX_VALUE);

                        final float mVelocity2 = animation.a;

                        final v0.e_2 j2 = animation.j;
                        j2.getClass();

                        // The animation finishes only when the speed is below e and the distance
                        // to target i is below d. It then snaps exactly to i with zero velocity.
                        if (Math.abs(mVelocity2) < j2.e && Math.abs(animation.b - (float) j2.i) < j2.d) {
                            animation.b = (float) animation.j.i;
                            animation.a = 0.0f;
                            finished = true;
                        } else {
                            finished = false;
                        }
                    }

                    animation.b = Math.min(animation.b, Float.MAX_VALUE);
                    animation.b = Math.max(animation.b, -3.4028235E38f);

                    // c receives the value on every frame, the finishing frame included.
                    animation.c(animation.b);

                    if (finished) {

                        final ArrayList mOnAnimationEndListeners = animation.h;

                        // On finishing, the animation clears e, leaves the delayed-start map and
                        // has its slot nulled, with f marking that compaction is needed. Its start
                        // time is reset to 0, so a restart is treated as a first frame.
                        animation.e = false;

                        final v0.b_2 handler = v0.d_2.b();
                        handler.a.remove(animation);

                        final ArrayList callbacks = handler.b;
                        final int index = callbacks.indexOf(animation);

                        if (index >= 0) {
                            callbacks.set(index, null);
                            handler.f = true;
                        }

                        animation.f = 0L;

                        for (int i3 = 0; i3 < mOnAnimationEndListeners.size(); i3++) {
                            if (mOnAnimationEndListeners.get(i3) != null) {
                                mOnAnimationEndListeners.get(i3).getClass();
                                throw new ClassCastException();
                            }
                        }

                        // Removes null listener entries walking backwards, so each removal does
                        // not shift indices still to be visited.
                        for (int i3 = mOnAnimationEndListeners.size() - 1; i3 >= 0; i3--) {
                            if (mOnAnimationEndListeners.get(i3) == null) {
                                mOnAnimationEndListeners.remove(i3);
                            }
                        }
                    }
                }

                // After the loop, null slots are compacted backwards. When none remain on API 33
                // or later, the duration-scale listener held in h.p is unregistered and cleared.
                if (springAnimationHandler.f) {

                    for (int mCurrentIteration = mAnimationCallbacks.size() - 1; mCurrentIteration >= 0; --mCurrentIteration) {

                        if (mAnimationCallbacks.get(mCurrentIteration) == null) {
                            mAnimationCallbacks.remove(mCurrentIteration);
                        }
                    }

                    if (mAnimationCallbacks.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        final e2.e_2 scaleListenerHolder = springAnimationHandler.h;
                        ValueAnimator.unregisterDurationScaleChangeListener((v0.a_2) scaleListenerHolder.p);
                        scaleListenerHolder.p = null;
                    }

                    springAnimationHandler.f = false;
                }

                // While any animation remains, the next frame is scheduled through the
                // Choreographer in e using the stored updater d.
                if (mAnimationCallbacks.size() > 0) {

                    final e2.l_2 mScheduleViewRef = springAnimationHandler.e;
                    final d_2 mVsyncUpdater = springAnimationHandler.d;

                    ((Choreographer) mScheduleViewRef.p).postFrameCallback(new g1.g_2(mVsyncUpdater));

                }

                return;
            }

            case 14: {

                final q0_2 resultHolder = (q0_2) this.p;
                // A null target is ignored; otherwise b is called with null.
                if (resultHolder == null) {
                    return;
                }
                resultHolder.b(null);
                return;
            }

            case 15: {

                ((w4.d_2) this.p).s(true);
                return;
            }

            case 16: {

                final w4.j_2 tapTracker = (w4.j_2)this.p;
                // Passes the popup's current visibility to s and stores the same value in m.
                final boolean dualAxisCount = tapTracker.h.isPopupShowing();
                tapTracker.s(dualAxisCount);
                tapTracker.m = dualAxisCount;

                return;
            }

            case 17: {

                ((TextInputLayout)this.p).s.requestLayout();

                return;
            }

            case 18: {
                this.a();
                return;
            }

            default: {

                final x5.z_2 request = (x5.z_2)this.p;
                // Any selector not matched above lands here. It logs the intent's action as a
                // warning, then passes null to c on the request's b.
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + request.a.getAction() + " finishing.");
                request.b.c((Object)null);
                return;
            }

        }
    }
}
