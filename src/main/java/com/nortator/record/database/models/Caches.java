/*
 * Realm-stored pair of strings keyed by source, so the primary key lets each source map to at most
 * one target.
 */
package com.nortator.record.database.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Caches extends RealmObject {

    @PrimaryKey
    private String source;
    private String target;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

}
