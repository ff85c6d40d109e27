package app.task;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds a context and the named {@link SharedPreferences} opened from it.
 */
public final class PrefsStore {

    public Context context;
    public SharedPreferences prefs;

    /**
     * The context is held for the lifetime of this object, so passing an activity keeps that
     * activity reachable.
     */
    public PrefsStore(Context context, String name) {
        this.context = context;
        prefs = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

}
