// Stand-in for the proxy class Realm generates for Image (no Realm runs on the JVM): the managed Image
// that the schema's mediator makes; its persisted fields are those that are not static or transient.
package io.realm;

import android.util.JsonReader;

import com.alibaba.fastjson.JSON;
import com.nortator.record.database.models.Image;

import java.util.List;
import java.util.Map;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

public class ImageRealmProxy extends Image implements RealmObjectProxy {

    private static final List<String> FIELD_NAMES = Realm.persistedFields(Image.class);

    private final ColumnInfo columnInfo;

    ImageRealmProxy(ColumnInfo columnInfo) {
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
        return "class_Image";
    }

    public static Image copyOrUpdate(Realm realm, Image object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copy(Image.class, object, update, cache);
    }

    public static Image createOrUpdateUsingJsonObject(Realm realm, org.json.JSONObject json, boolean update) {
        return copyOrUpdate(realm, JSON.parseObject(json.toString(), Image.class), update, new java.util.IdentityHashMap<RealmModel, RealmObjectProxy>());
    }

    public static Image createUsingJsonStream(Realm realm, JsonReader reader) {
        // Always throws in this stub, whereas Realm's generated proxy builds the object from the
        // stream.
        throw new UnsupportedOperationException("JSON streams are not read by this store");
    }

    public static Image createDetachedCopy(Image object, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Depth limits and the cache are ignored here; Realm's own copy stops following links past
        // maxDepth.
        return JSON.parseObject(JSON.toJSONString(object), Image.class);
    }
}
