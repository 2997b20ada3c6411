// Stand-in for Realm's ColumnInfo (no Realm runs on the JVM): the persisted columns of one model class.
package io.realm.internal;

import java.util.List;

public class ColumnInfo {

    private final Table table;

    public ColumnInfo(Table table) {
        this.table = table;
    }

    public List<String> getColumns() {
        return table.getColumns();
    }
}
