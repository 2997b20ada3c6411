// Stand-in for Realm's RealmResults (no Realm runs on the JVM): the objects a query found.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Deletes every object found from its store; they stop being valid. */
    public boolean deleteAllFromRealm() {
        boolean any = !rows.isEmpty();
        for (E row : rows) {
            realm.store.remove(clazz, row);
        }
        rows.clear();
        return any;
    }
}
