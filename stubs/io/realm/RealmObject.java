// Stand-in for Realm's RealmObject (no Realm runs on the JVM): the base of the stored models.
package io.realm;

/**
 * A managed object belongs to a store; an object made with new belongs to none.
 */
public abstract class RealmObject implements RealmModel {

    transient Realm.Store realm$store;

    /** True while this object is stored; false for an object that was never stored or was deleted. */
    public final boolean isValid() {
        return realm$store != null;
    }
}
