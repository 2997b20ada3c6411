// Stand-in for the proxy class Realm generates for Note (no Realm runs on the JVM): the managed Note
// that the schema's mediator makes; its persisted fields are those that are not static or transient.
package io.realm;

import android.util.JsonReader;

import com.alibaba.fastjson.JSON;
import com.nortator.record.database.models.Note;

import java.util.List;
import java.util.Map;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

public class NoteRealmProxy extends Note implements RealmObjectProxy {

    private static final List<String> FIELD_NAMES = Realm.persistedFields(Note.class);

    private final ColumnInfo columnInfo;

    NoteRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = columnInfo;
    }

    public static Table initTable(ImplicitTransaction transaction) {
        return transaction.getTable(getTableName(), FIELD_NAMES);
    }

    public static ColumnInfo validateTable(ImplicitTransaction transaction) {
        return new ColumnInfo(initTable(transaction));
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static String getTableName() {
        return "class_Note";
    }

    public static Note copyOrUpdate(Realm realm, Note object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copy(Note.class, object, update, cache);
    }

    public static Note createOrUpdateUsingJsonObject(Realm realm, org.json.JSONObject json, boolean update) {
        return copyOrUpdate(realm, JSON.parseObject(json.toString(), Note.class), update, new java.util.IdentityHashMap<RealmModel, RealmObjectProxy>());
    }

    public static Note createUsingJsonStream(Realm realm, JsonReader reader) {
        // Always throws in this stub, whereas Realm's generated proxy builds the object from the
        // stream.
        throw new UnsupportedOperationException("JSON streams are not read by this store");
    }

    public static Note createDetachedCopy(Note object, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Depth limits and the cache are ignored here; Realm's own copy stops following links past
        // maxDepth.
        return JSON.parseObject(JSON.toJSONString(object), Note.class);
    }
}
