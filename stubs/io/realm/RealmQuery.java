// Stand-in for Realm's RealmQuery (no Realm runs on the JVM): conditions read the models' fields by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Conditions joined by AND; or() starts another group, so a.b.or().c.d is (a and b) or (c and d).
 * Each method changes this query and returns it.
 */
public class RealmQuery<E extends RealmModel> {

    private interface Condition {
        boolean matches(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Object[]>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<Object[]>());
    }

    private RealmQuery<E> add(String field, Condition condition) {
        groups.get(groups.size() - 1).add(new Object[]{Realm.fieldOf(clazz, field), condition});
        return this;
    }

    private static int compare(Object stored, long bound) {
        return Long.compare(((Number) stored).longValue(), bound);
    }

    private static boolean same(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            return ((Number) stored).longValue() == ((Number) value).longValue();
        }
        return stored == null ? value == null : stored.equals(value);
    }

    public RealmQuery<E> equalTo(String field, final Object value) {
        return add(field, new Condition() {
            public boolean matches(Object stored) {
                return same(stored, value);
            }
        });
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equalTo(field, (Object) value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equalTo(field, (Object) value);
    }

    public RealmQuery<E> notEqualTo(String field, final String value) {
        return add(field, new Condition() {
            public boolean matches(Object stored) {
                return !same(stored, value);
            }
        });
    }

    public RealmQuery<E> greaterThan(String field, final long value) {
        return add(field, new Condition() {
            public boolean matches(Object stored) {
                return stored != null && compare(stored, value) > 0;
            }
        });
    }

    public RealmQuery<E> lessThan(String field, final long value) {
        return add(field, new Condition() {
            public boolean matches(Object stored) {
                return stored != null && compare(stored, value) < 0;
            }
        });
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, final long value) {
        return add(field, new Condition() {
            public boolean matches(Object stored) {
                return stored != null && compare(stored, value) >= 0;
            }
        });
    }

    /** Case-sensitive substring of the stored text; a null field never matches. */
    public RealmQuery<E> contains(String field, final String value) {
        return add(field, new Condition() {
            public boolean matches(Object stored) {
                return stored instanceof String && ((String) stored).contains(value);
            }
        });
    }

    /** The stored text is "" (null is not empty). */
    public RealmQuery<E> isEmpty(String field) {
        return add(field, new Condition() {
            public boolean matches(Object stored) {
                return "".equals(stored);
            }
        });
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Object[]>());
        return this;
    }

    private List<E> matching() {
        List<E> found = new ArrayList<>();
        for (RealmModel row : realm.store.rows(clazz)) {
            if (matches(row)) {
                found.add(clazz.cast(row));
            }
        }
        return found;
    }

    private boolean matches(RealmModel row) {
        for (List<Object[]> group : groups) {
            boolean all = true;
            for (Object[] condition : group) {
                if (!((Condition) condition[1]).matches(Realm.read((Field) condition[0], row))) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** The first match in the order the objects were stored, or null. */
    public E findFirst() {
        List<E> found = matching();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        // Unlike Realm, whose RealmResults update themselves after later writes, these results
        // hold only what matched at this call; objects stored, changed or deleted afterwards don't
        // change them.
        return new RealmResults<>(realm, clazz, matching());
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        final Field key = Realm.fieldOf(clazz, field);
        final int sign = sort == Sort.ASCENDING ? 1 : -1;
        List<E> found = matching();
        Collections.sort(found, new Comparator<E>() {
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) Realm.read(key, a);
                Object y = Realm.read(key, b);
                if (x == null || y == null) {
                    return sign * ((x == null ? 0 : 1) - (y == null ? 0 : 1));
                }
                return sign * x.compareTo(y);
            }
        });
        return new RealmResults<>(realm, clazz, found);
    }
}
