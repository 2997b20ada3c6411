/*
 * Stores pairs of source and target strings as Caches records in the default realm, and looks them
 * up by source.
 */
package com.nortator.record.database.helper;

import android.content.Context;

import com.nortator.record.database.models.Caches;

public class CacheRealmHelper extends BaseRealmHelper {

    private static final String COLUMN_SOURCE = "source";

    public CacheRealmHelper(Context context) {
        super();
        this.onInitializeRealm(context, null);
    }

    /**
     * Only inserts: when a record for source already exists, its target is kept rather than
     * overwritten, so the first pair written wins.
     */
    public void onCache(String source, String target) {
        Caches cached = getRealm().where(Caches.class).equalTo(COLUMN_SOURCE, source).findFirst();
        if (null == cached) {
            getRealm().beginTransaction();
            Caches caches = getRealm().createObject(Caches.class);
            caches.setSource(source);
            caches.setTarget(target);
            getRealm().commitTransaction();
        }
    }

    public Caches getCache(String source) {
        return getRealm().where(Caches.class).equalTo(COLUMN_SOURCE, source).findFirst();
    }
}
