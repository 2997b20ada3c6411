// Stand-in for Realm's RealmModel (no Realm runs on the JVM): the marker of a stored class.
package io.realm;

public interface RealmModel {
}
