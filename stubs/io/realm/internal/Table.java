// Stand-in for Realm's Table (no Realm runs on the JVM): a model class's name and persisted columns.
package io.realm.internal;

import java.util.List;

public class Table {

    private final String name;
    private final List<String> columns;

    public Table(String name, List<String> columns) {
        this.name = name;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public List<String> getColumns() {
        return columns;
    }
}
