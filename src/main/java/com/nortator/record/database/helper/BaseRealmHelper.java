package com.nortator.record.database.helper;

import android.content.Context;
import android.text.TextUtils;

import com.nortator.record.ConstantFunpin;
import com.nortator.record.database.FunpinScheme;
import com.nortator.utils.CharUtils;
import com.nortator.utils.FileUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Calendar;
import java.util.UUID;

/**
 * Help to aim at the database
 *
 */
public class BaseRealmHelper {

    private Realm realm;

    /**
     * These hold the last values handed out, in seconds, and they keep sortby and version
     * increasing within this instance.
     */
    private int mTimestamp = 0;
    private int mVersion = 0;

    /**
     * @return Base Realm
     * operate the cache or settings
     */
    protected Realm getRealm() {
        return realm;
    }

    /**
     * get the user's db by user_id
     * @param context realm context
     * @param db_suffix db suffix
     */
    protected void onInitializeRealm(Context context, String db_suffix) {
        // A null or empty suffix opens the shared default Realm, and anything else opens a
        // separate per-user file.
        if (TextUtils.isEmpty(db_suffix)) {
            realm = getDefaultRealm(context.getApplicationContext());
        }else {
            realm = getUserRealm(context.getApplicationContext(), db_suffix);
        }
    }

    /**
     * get default realm instance
     * @param context the realm configuration context
     */
    protected Realm getDefaultRealm(Context context) {
        RealmConfiguration.Builder builder = getDefaultBuilder(context);
        return Realm.getInstance(builder.build());
    }

    /**
     * create realm for different user
     * @param context realm context
     * @param user_id user's own database
     */
    private Realm getUserRealm(Context context, String user_id) {
        RealmConfiguration.Builder builder = getDefaultBuilder(context);
        builder.name(FileUtils.generateRealmFileName(user_id));
        return Realm.getInstance(builder.build());
    }

    /**
     * initialize realm
     * @param context realm context
     * @return RealmConfiguration builder
     */
    private RealmConfiguration.Builder getDefaultBuilder(Context context) {
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder(context);
        builder.modules(new FunpinScheme());
        // A schema change deletes the Realm file instead of migrating it, so any local data not
        // yet pushed is lost.
        builder.deleteRealmIfMigrationNeeded();
        return builder;
    }

    public String createGnid() {
        // HOUR_OF_DAY is 0 to 23 and is padded to two digits (7 becomes "07"), so every id starts
        // with exactly two hour digits.
        String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        if (hour.length() < 2) {
            hour = "0" + hour;
        }
        return hour + CharUtils.md5(UUID.randomUUID().toString() + System.currentTimeMillis());
    }

    /**
     * The result is strictly increasing within this instance. For example, two calls in the same
     * second 1452212600 return 99 and then 100. Calls faster than one per second run ahead of the
     * clock until it catches up.
     */
    public int generateSortby() {
        int current = this.generateTimestamp();
        int v = mTimestamp - current;
        if (v < 0) {
            mTimestamp = current;
            return current - ConstantFunpin.SORTBY_BASE;
        } else {
            mTimestamp++;
            return mTimestamp - ConstantFunpin.SORTBY_BASE;
        }
    }

    /**
     * This works like generateSortby but keeps its own counter.
     */
    public int generateVersion() {
        int current = this.generateTimestamp();
        int v = mVersion - current;
        if (v < 0) {
            mVersion = current;
            return current - ConstantFunpin.SORTBY_BASE;
        }
        else {
            mVersion++;
            return mVersion - ConstantFunpin.SORTBY_BASE;
        }
    }

    public int generateTimestamp() {
        // Seconds are cast to int, which holds only while the count stays below 2^31.
        return  (int) (System.currentTimeMillis() / 1000);
    }



}
