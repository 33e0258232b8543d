/*
 * Keeps responses in memory keyed by Request, using an Android LruCache whose budget is an eighth
 * of the maximum heap, measured in bytes of response body. Lookup, store and removal map directly
 * onto get, put and remove.
 */
package com.zenlalio.yljt.addgame;

import android.util.LruCache;

public final class MemoryCache implements Cache{

    /**
     * With a 256 MB heap limit the budget is 32 MB. Once the summed body lengths pass it, the
     * least recently used entries are evicted.
     */
    private LruCache<Request, HttpResponse2> entries = new LruCache((int) (Runtime.getRuntime().maxMemory() / 8)){
        @Override
        protected int sizeOf(Object key, Object value) {
            // The LruCache is raw-typed, so sizeOf receives Objects and casts them before
            // measuring.
            return entrySize((Request)key,(HttpResponse2)value);
        }
        protected int entrySize(Request key, HttpResponse2 value) {
            return value.body.data.length;
        }
    };

    @Override
    public HttpResponse2 execute(Request request) {
        return entries.get(request);
    }

    @Override
    public void deliver(Request request, HttpResponse2 response) {
        entries.put(request,response);
    }

    @Override
    public void cancel(Request request) {
        entries.remove(request);
    }

    @Override
    public void cancelAll() {
        // evictAll empties the cache, and then the field itself is cleared.
        entries.evictAll();
        entries = null;
    }
}
