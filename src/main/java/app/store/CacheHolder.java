/*
 * Lazily creates one process-wide TaggedHolder cache and returns the same instance to every
 * caller. Creation is synchronized on the singleton, so concurrent first calls build it only once.
 */
package app.store;

import shared.TaggedHolder;

import android.content.Context;

public final class CacheHolder {

    public static final CacheHolder INSTANCE = new CacheHolder();
    public TaggedHolder cache;

    public static TaggedHolder getCache(Context context) {
        CacheHolder holder = INSTANCE;
        synchronized (holder) {
            if (holder.cache == null) {
                // The application context is preferred; the given context is kept only when
                // getApplicationContext returns null.
                Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                holder.cache = new TaggedHolder(20, appContext);
            }
            return holder.cache;
        }
    }
}
