package app.crash;

import android.os.Build;

import j8.g_2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import z8.r_2;

/**
 * Forwards an uncaught exception to the platform's pre-handler on Android 8.0 and 8.1 (API 26 and
 * 27).
 */
public final class CrashHandler extends j8.a_2 implements g_2
{
    public CrashHandler()
    {
        super(r_2.b);
    }

    // Holds this instance until the pre-handler lookup has run, then the looked-up method (or null).
    private volatile Object _preHandler = this;

    /**
     * On other API levels this does nothing. Errors thrown by the reflective call pass to the
     * caller.
     */
    public final void n(Throwable exception) throws IllegalAccessException, InvocationTargetException {

        if (26<=Build.VERSION.SDK_INT && Build.VERSION.SDK_INT<28) {

            Method getUncaughtExceptionPreHandler;
            // Read the field once, so a concurrent write cannot change the value between the check
            // and its use.
            Object _preHandler_SAFE = this._preHandler;

            // Any value other than this instance means the lookup already ran; a cached null means
            // the method is not available.
            if(_preHandler_SAFE != this)
            {
                getUncaughtExceptionPreHandler = (Method)_preHandler_SAFE;
            }
            else {

                Method methodGetUncaughtExceptionPreHandler = (Method)null;

                try {
                    // The method is used only if it exists and is both public and static, since it
                    // is invoked with no receiver. Any lookup error leaves it null.
                    getUncaughtExceptionPreHandler = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                    if(Modifier.isPublic(getUncaughtExceptionPreHandler.getModifiers()))
                    {
                        if(Modifier.isStatic(getUncaughtExceptionPreHandler.getModifiers()))
                        {
                            methodGetUncaughtExceptionPreHandler = getUncaughtExceptionPreHandler;
                        }
                    }
                }catch(final Throwable ignored){
                    
                }
                // Cache the result, including null, so the reflective lookup runs at most once per
                // instance.
                this._preHandler = (Object)methodGetUncaughtExceptionPreHandler;
                getUncaughtExceptionPreHandler = methodGetUncaughtExceptionPreHandler;

            }

            Object result;
            if(getUncaughtExceptionPreHandler!=null) {
                result = getUncaughtExceptionPreHandler.invoke((Object)null);
            }else{

                result = null;
            }

            Thread.UncaughtExceptionHandler receiver;

                // A result that is not a handler, or null, is ignored and the exception is not
                // forwarded.
                if(result instanceof Thread.UncaughtExceptionHandler)
                {
                    receiver = (Thread.UncaughtExceptionHandler)result;

                }else{

                receiver = (Thread.UncaughtExceptionHandler)null;
            }

            if(receiver!=null){

                // Passes the current thread, so this must run on the thread that raised the
                // exception.
                receiver.uncaughtException(Thread.currentThread(),exception);
            }
        }
    }

}
