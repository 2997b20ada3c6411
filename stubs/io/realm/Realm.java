// Stand-in for Realm (no Realm runs on the JVM): an in-process store per file path, with the
// schema's generated mediator making the managed objects and copying fields by reflection.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;

public class Realm {

    private static final Map<String, Store> STORES = new HashMap<>();

    final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new Store(mediatorOf(configuration.getModule()));
                STORES.put(configuration.getPath(), store);
            }
            return new Realm(store);
        }
    }

    /** The mediator generated for a module is io.realm.<module name>Mediator. */
    private static RealmProxyMediator mediatorOf(Object module) {
        // A configuration built without modules leaves module null and this line throws, whereas
        // Realm then falls back to its default module covering every model class.
        String name = "io.realm." + module.getClass().getSimpleName() + "Mediator";
        try {
            return (RealmProxyMediator) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not find " + name, e);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        // Only takes the store's lock in this stub: writes land in the store at once and stay even
        // if the transaction fails, whereas Realm makes them visible only after commit and can
        // cancel them.
        store.lock.lock();
    }

    public void commitTransaction() {
        store.lock.unlock();
    }

    /**
     * No write transaction is required in this stub; Realm throws an IllegalStateException when
     * objects are created outside one.
     */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        E object = store.mediator.newInstance(clazz, store.columnInfo(clazz));
        store.add(clazz, object);
        return object;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKey) {
        Field key = primaryKeyOf(clazz);
        if (key != null && store.find(clazz, key, primaryKey) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKey);
        }
        E object = store.mediator.newInstance(clazz, store.columnInfo(clazz));
        if (key != null) {
            write(key, object, primaryKey);
        }
        store.add(clazz, object);
        return object;
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return store.mediator.copyOrUpdate(this, object, false, new IdentityHashMap<RealmModel, RealmObjectProxy>());
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store.mediator.copyOrUpdate(this, object, true, new IdentityHashMap<RealmModel, RealmObjectProxy>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        Map<RealmModel, RealmObjectProxy> cache = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(store.mediator.copyOrUpdate(this, object, true, cache));
        }
        return copies;
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * Runs the transaction later on the calling thread's looper; the callback comes after the
     * changes are stored.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        // Runs the transaction on this thread's looper, or the main one when there is none,
        // whereas Realm runs it on a background thread and posts only the callbacks back to the
        // caller.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                beginTransaction();
                try {
                    transaction.execute(Realm.this);
                } catch (RuntimeException e) {
                    // Unlike Realm, which cancels the transaction and drops its changes on an
                    // exception, this stub keeps whatever was written before the throw.
                    commitTransaction();
                    if (onError == null) {
                        throw e;
                    }
                    onError.onError(e);
                    return;
                }
                commitTransaction();
                if (onSuccess != null) {
                    onSuccess.onSuccess();
                }
            }
        });
    }

    /**
     * The managed copy of an object: the object itself when it is stored here already, the stored
     * object with the same primary key when update is allowed, else a new one. Fields are copied
     * by reflection, linked models along with them.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmModel> E copy(Class<E> clazz, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObject && ((RealmObject) object).realm$store == store) {
            return object;
        }
        if (cache.containsKey(object)) {
            return (E) cache.get(object);
        }
        Field key = primaryKeyOf(clazz);
        E target = null;
        if (key != null) {
            target = store.find(clazz, key, read(key, object));
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + read(key, object));
            }
        }
        boolean created = target == null;
        if (created) {
            target = store.mediator.newInstance(clazz, store.columnInfo(clazz));
        }
        cache.put(object, (RealmObjectProxy) target);
        for (String name : store.mediator.getFieldNames(clazz)) {
            Field field = fieldOf(clazz, name);
            Object value = read(field, object);
            if (value instanceof RealmModel) {
                value = store.mediator.copyOrUpdate(this, (RealmModel) value, update, cache);
            }
            write(field, target, value);
        }
        if (created) {
            store.add(clazz, target);
        }
        return target;
    }

    static Field fieldOf(Class<?> clazz, String name) {
        for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    /** The fields a model class stores: those that are neither static nor transient. */
    static List<String> persistedFields(Class<?> clazz) {
        // Fields marked with Realm's @Ignore annotation are still listed here, whereas Realm
        // leaves them out of the schema.
        List<String> names = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                names.add(field.getName());
            }
        }
        return Collections.unmodifiableList(names);
    }

    static Field primaryKeyOf(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    /** The rows of one file: a list of managed objects per model class, in insertion order. */
    static class Store {

        final RealmProxyMediator mediator;
        final ReentrantLock lock = new ReentrantLock();
        private final ImplicitTransaction transaction = new ImplicitTransaction();
        private final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
        private final Map<Class<?>, ColumnInfo> columns = new HashMap<>();

        Store(RealmProxyMediator mediator) {
            this.mediator = mediator;
            for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
                mediator.createTable(clazz, transaction);
                columns.put(clazz, mediator.validateTable(clazz, transaction));
                tables.put(clazz, new ArrayList<RealmModel>());
            }
        }

        ColumnInfo columnInfo(Class<? extends RealmModel> clazz) {
            return columns.get(clazz);
        }

        synchronized void add(Class<?> clazz, RealmModel object) {
            ((RealmObject) object).realm$store = this;
            tables.get(clazz).add(object);
        }

        synchronized void remove(Class<?> clazz, RealmModel object) {
            List<RealmModel> rows = tables.get(clazz);
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == object) {
                    rows.remove(i);
                    ((RealmObject) object).realm$store = null;
                    return;
                }
            }
        }

        synchronized List<RealmModel> rows(Class<?> clazz) {
            List<RealmModel> rows = tables.get(clazz);
            if (rows == null) {
                throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
            }
            return new ArrayList<>(rows);
        }

        @SuppressWarnings("unchecked")
        synchronized <E> E find(Class<E> clazz, Field key, Object value) {
            for (RealmModel row : rows(clazz)) {
                Object stored = read(key, row);
                if (stored == null ? value == null : stored.equals(value)) {
                    return (E) row;
                }
            }
            return null;
        }
    }
}
