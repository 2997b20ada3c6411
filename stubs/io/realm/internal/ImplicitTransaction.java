// Stand-in for Realm's ImplicitTransaction (no Realm runs on the JVM): the store a schema is set up in.
package io.realm.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImplicitTransaction {

    private final Map<String, Table> tables = new HashMap<>();

    /** The table of that name, made with those columns the first time it is asked for. */
    public synchronized Table getTable(String name, List<String> columns) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name, columns);
            tables.put(name, table);
        }
        return table;
    }
}
