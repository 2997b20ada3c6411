// Stand-in for Realm's RealmConfiguration (no Realm runs on the JVM): which file and schema a Realm opens.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    private final File file;
    private final Object module;

    private RealmConfiguration(Builder builder) {
        file = new File(builder.directory, builder.name);
        module = builder.module;
    }

    String getPath() {
        return file.getAbsolutePath();
    }

    Object getModule() {
        return module;
    }

    public static class Builder {

        private final File directory;
        private String name = "default.realm";
        private Object module;

        public Builder(Context context) {
            directory = context.getFilesDir();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            module = baseModule;
            return this;
        }

        /** There is only one schema version here, so nothing ever needs migrating. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
