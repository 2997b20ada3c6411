/*
 * Receives the outcome of an asynchronous Realm transaction started by TagsRealmHelper.
 */
package com.nortator.record.database.helper;

public interface BaseTransactionListener {

    void onSuccess();

    void onError(Throwable e);
}
