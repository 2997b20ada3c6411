/*
 * Routes Realm's per-model operations for four model classes, Tag, Caches, Image and Note, to the
 * static helpers and constructors of the matching proxy class. Most methods first pass the
 * requested class to checkClass. They then test it against each model class in turn with equals
 * and hand the call to that class's proxy, throwing the exception built by
 * getMissingProxyClassException when none matches. copyOrUpdate and createDetachedCopy instead
 * work out the model class from the object they receive. MODEL_CLASSES is the one shared record of
 * which classes this mediator serves.
 */
package io.realm;

import io.realm.internal.RealmObjectProxy;

@io.realm.annotations.RealmModule()
class FunpinSchemeMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * Filled once when the class loads and then wrapped as unmodifiable, so every call to
     * getModelClasses returns this same instance and callers cannot add or remove classes through
     * it.
     */
    private static final java.util.Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A HashSet keeps no insertion order, so iterating the finished set gives the four classes
        // in no guaranteed order.
        java.util.Set<Class<? extends RealmModel>> modelClasses = new java.util.HashSet<Class<? extends RealmModel>>();
        modelClasses.add(com.nortator.record.database.models.Tag.class);
        modelClasses.add(com.nortator.record.database.models.Caches.class);
        modelClasses.add(com.nortator.record.database.models.Image.class);
        modelClasses.add(com.nortator.record.database.models.Note.class);
        MODEL_CLASSES = java.util.Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public io.realm.internal.Table createTable(Class<? extends io.realm.RealmModel> clazz, io.realm.internal.ImplicitTransaction transaction) {
        // Checked before dispatch, so the branches below run only for classes that checkClass lets
        // through.
        checkClass(clazz);
        
        io.realm.internal.Table table;
        // Matching uses equals, not assignability, so passing a subclass of a model class, such as
        // TagRealmProxy.class instead of Tag.class, matches no branch and reaches the throw.
        if (clazz.equals(com.nortator.record.database.models.Tag.class)) {
            // The proxy builds its table inside the given transaction, and the table it returns is
            // passed back as is.
            table = io.realm.TagRealmProxy.initTable(transaction);
        } else if (clazz.equals(com.nortator.record.database.models.Caches.class)) {
            table = io.realm.CachesRealmProxy.initTable(transaction);
        } else if (clazz.equals(com.nortator.record.database.models.Image.class)) {
            table = io.realm.ImageRealmProxy.initTable(transaction);
        } else if (clazz.equals(com.nortator.record.database.models.Note.class)) {
            table = io.realm.NoteRealmProxy.initTable(transaction);
        } else {
            // Reached for any class other than the four listed; the exception comes from the base
            // mediator and is thrown here.
            throw getMissingProxyClassException(clazz);
        }
        return table;
    }

    @Override
    public io.realm.internal.ColumnInfo validateTable(Class<? extends io.realm.RealmModel> clazz, io.realm.internal.ImplicitTransaction transaction) {
        checkClass(clazz);
        
        io.realm.internal.ColumnInfo columnInfo;
        if (clazz.equals(com.nortator.record.database.models.Tag.class)) {
            // The proxy checks the stored table inside the transaction, and any exception it
            // raises propagates unchanged to the caller.
            columnInfo = io.realm.TagRealmProxy.validateTable(transaction);
        } else if (clazz.equals(com.nortator.record.database.models.Caches.class)) {
            columnInfo = io.realm.CachesRealmProxy.validateTable(transaction);
        } else if (clazz.equals(com.nortator.record.database.models.Image.class)) {
            columnInfo = io.realm.ImageRealmProxy.validateTable(transaction);
        } else if (clazz.equals(com.nortator.record.database.models.Note.class)) {
            columnInfo = io.realm.NoteRealmProxy.validateTable(transaction);
        } else {
            throw getMissingProxyClassException(clazz);
        }
        return columnInfo;
    }

    @Override
    public java.util.List<String> getFieldNames(Class<? extends io.realm.RealmModel> clazz) {
        checkClass(clazz);
        
        java.util.List<String> fieldNames;
        if (clazz.equals(com.nortator.record.database.models.Tag.class)) {
            // The list comes straight from the proxy and is returned without a copy being made
            // here.
            fieldNames = io.realm.TagRealmProxy.getFieldNames();
        } else if (clazz.equals(com.nortator.record.database.models.Caches.class)) {
            fieldNames = io.realm.CachesRealmProxy.getFieldNames();
        } else if (clazz.equals(com.nortator.record.database.models.Image.class)) {
            fieldNames = io.realm.ImageRealmProxy.getFieldNames();
        } else if (clazz.equals(com.nortator.record.database.models.Note.class)) {
            fieldNames = io.realm.NoteRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
        return fieldNames;
    }

    @Override
    public String getTableName(Class<? extends io.realm.RealmModel> clazz) {
        checkClass(clazz);
        
        String tableName;
        if (clazz.equals(com.nortator.record.database.models.Tag.class)) {
            // Each model's table name is supplied by its proxy, not derived from the class name in
            // this method.
            tableName = io.realm.TagRealmProxy.getTableName();
        } else if (clazz.equals(com.nortator.record.database.models.Caches.class)) {
            tableName = io.realm.CachesRealmProxy.getTableName();
        } else if (clazz.equals(com.nortator.record.database.models.Image.class)) {
            tableName = io.realm.ImageRealmProxy.getTableName();
        } else if (clazz.equals(com.nortator.record.database.models.Note.class)) {
            tableName = io.realm.NoteRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
        return tableName;
    }

    @Override
    public <E extends io.realm.RealmModel> E newInstance(Class<E> clazz, io.realm.internal.ColumnInfo columnInfo) {
        checkClass(clazz);
        
        E obj;
        if (clazz.equals(com.nortator.record.database.models.Tag.class)) {
            // The cast holds because clazz equals Tag.class in this branch and the proxy is a
            // subclass of Tag, as the copyOrUpdate comment notes; the columnInfo argument goes
            // straight to the proxy's constructor.
            obj = clazz.cast(new io.realm.TagRealmProxy(columnInfo));
        } else if (clazz.equals(com.nortator.record.database.models.Caches.class)) {
            obj = clazz.cast(new io.realm.CachesRealmProxy(columnInfo));
        } else if (clazz.equals(com.nortator.record.database.models.Image.class)) {
            obj = clazz.cast(new io.realm.ImageRealmProxy(columnInfo));
        } else if (clazz.equals(com.nortator.record.database.models.Note.class)) {
            obj = clazz.cast(new io.realm.NoteRealmProxy(columnInfo));
        } else {
            throw getMissingProxyClassException(clazz);
        }
        return obj;
    }

    @Override
    public java.util.Set<Class<? extends RealmModel>> getModelClasses() {
        // Returns the shared unmodifiable set rather than a fresh copy.
        return MODEL_CLASSES;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends io.realm.RealmModel> E copyOrUpdate(io.realm.Realm realm, E obj, boolean update, java.util.Map<RealmModel,RealmObjectProxy> cache) {
        // Proxies are subclasses of the model, so the model class is their superclass
        Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());
        
        // No checkClass call here; the class comes from the object itself, so a TagRealmProxy
        // resolves to its parent, Tag, and a plain Tag resolves to Tag directly.
        if (clazz.equals(com.nortator.record.database.models.Tag.class)) {
            // The update flag and the cache are passed on unchanged to the proxy's copyOrUpdate,
            // and the cast back to E holds because the proxy returns a Tag.
            return clazz.cast(io.realm.TagRealmProxy.copyOrUpdate(realm, (com.nortator.record.database.models.Tag) obj, update, cache));
        } else if (clazz.equals(com.nortator.record.database.models.Caches.class)) {
            return clazz.cast(io.realm.CachesRealmProxy.copyOrUpdate(realm, (com.nortator.record.database.models.Caches) obj, update, cache));
        } else if (clazz.equals(com.nortator.record.database.models.Image.class)) {
            return clazz.cast(io.realm.ImageRealmProxy.copyOrUpdate(realm, (com.nortator.record.database.models.Image) obj, update, cache));
        } else if (clazz.equals(com.nortator.record.database.models.Note.class)) {
            return clazz.cast(io.realm.NoteRealmProxy.copyOrUpdate(realm, (com.nortator.record.database.models.Note) obj, update, cache));
        } else {
            // Reached when the object's class, or a proxy's parent class, is none of the four
            // models.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends io.realm.RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, io.realm.Realm realm, org.json.JSONObject json, boolean update)
        throws org.json.JSONException {
        checkClass(clazz);
        
        if (clazz.equals(com.nortator.record.database.models.Tag.class)) {
            // Any JSONException raised while the proxy reads the object propagates to the caller
            // through this method's throws clause.
            return clazz.cast(io.realm.TagRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.nortator.record.database.models.Caches.class)) {
            return clazz.cast(io.realm.CachesRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.nortator.record.database.models.Image.class)) {
            return clazz.cast(io.realm.ImageRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.nortator.record.database.models.Note.class)) {
            return clazz.cast(io.realm.NoteRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends io.realm.RealmModel> E createUsingJsonStream(Class<E> clazz, io.realm.Realm realm, android.util.JsonReader reader)
        throws java.io.IOException {
        checkClass(clazz);
        
        if (clazz.equals(com.nortator.record.database.models.Tag.class)) {
            // Unlike the JSONObject path, this takes no update flag; the proxy reads the object
            // from the reader, and any IOException propagates.
            return clazz.cast(io.realm.TagRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.nortator.record.database.models.Caches.class)) {
            return clazz.cast(io.realm.CachesRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.nortator.record.database.models.Image.class)) {
            return clazz.cast(io.realm.ImageRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.nortator.record.database.models.Note.class)) {
            return clazz.cast(io.realm.NoteRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends io.realm.RealmModel> E createDetachedCopy(E realmObject, int maxDepth, java.util.Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Unlike copyOrUpdate, this always takes the superclass, so realmObject is expected to be
        // a proxy; a plain Tag would be looked up by Tag's parent class, not by Tag.
        Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();
        
        if (clazz.equals(com.nortator.record.database.models.Tag.class)) {
            // 0 is passed as the starting depth and maxDepth as the limit, together with the
            // caller's cache.
            return clazz.cast(io.realm.TagRealmProxy.createDetachedCopy((com.nortator.record.database.models.Tag) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.nortator.record.database.models.Caches.class)) {
            return clazz.cast(io.realm.CachesRealmProxy.createDetachedCopy((com.nortator.record.database.models.Caches) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.nortator.record.database.models.Image.class)) {
            return clazz.cast(io.realm.ImageRealmProxy.createDetachedCopy((com.nortator.record.database.models.Image) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.nortator.record.database.models.Note.class)) {
            return clazz.cast(io.realm.NoteRealmProxy.createDetachedCopy((com.nortator.record.database.models.Note) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public boolean transformerApplied() {
        // A fixed answer that does not depend on which model classes are registered.
        return true;
    }
}
