package app.message;

import android.content.Context;
import android.os.AsyncTask;

import com.brisabex.with.NhWithApp;

import app.db.WithDatabase;

/**
 * Loads every contact thumbnail from the database into the shared cache off the UI thread, so
 * receiver lists can show the photos.
 */
public final class ContactLoadTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected final Void doInBackground(Context... contexts) {
        // Only the first context is read; executing with no argument throws on contexts[0].
        WithDatabase.getInstance(contexts[0]).loadAllImages(NhWithApp.thumbnailCache);
        return null;
    }
}
