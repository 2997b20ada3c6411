// Stand-in for Realm's RealmObjectProxy (no Realm runs on the JVM): implemented by the managed model subclasses.
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy {

    /** A detached copy and the depth it was made at. */
    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
