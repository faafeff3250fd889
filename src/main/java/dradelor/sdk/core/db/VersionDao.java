/*
 * Stores AppVersion rows in table version, keyed by (pkg, version). Every read goes through find,
 * which sorts by version_code descending, so the first row has the highest code. Only the fields
 * in COLUMNS survive a round trip: md5, refresh and minVersionCode come back at their defaults,
 * and dir, archive and decoded are rebuilt later by AppVersion.initFiles.
 */
package dradelor.sdk.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import o3.AppVersion;

/**
 * 版本记录, 一个包的一个版本一条
 */
public class VersionDao {

    static final String CREATE = "CREATE TABLE version (pkg TEXT, version TEXT, version_code INTEGER, url TEXT,"
            + " encrypted INTEGER, special INTEGER, checking INTEGER, entry TEXT, first_load INTEGER,"
            + " last_load INTEGER, PRIMARY KEY (pkg, version))";

    /**
     * The order must match the cursor indexes 0 to 9 read in find.
     */
    private static final String[] COLUMNS = {"pkg", "version", "version_code", "url", "encrypted", "special",
            "checking", "entry", "first_load", "last_load"};

    private final EsDBHelper helper;

    VersionDao(EsDBHelper helper) {
        this.helper = helper;
    }

    /**
     * 按包名和版本插入或替换
     */
    public void save(AppVersion v) {
        ContentValues values = new ContentValues();
        values.put("pkg", v.pkg);
        values.put("version", v.version);
        values.put("version_code", v.versionCode);
        values.put("url", v.url);
        // Booleans are stored as 1 or 0 and read back by comparing with 1.
        values.put("encrypted", v.encrypted);
        values.put("special", v.special);
        values.put("checking", v.checking);
        // A null entryDir is stored as NULL, which find maps back to null.
        values.put("entry", null == v.entryDir ? null : v.entryDir.getPath());
        values.put("first_load", v.getFirstLoadTime());
        values.put("last_load", v.getLastLoadTime());
        // Replace on conflict: saving pkg "demo" version "1.0.0" twice leaves one row holding the
        // later values.
        helper.getWritableDatabase().insertWithOnConflict("version", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public AppVersion query(String pkg, String version) {
        // Limit "1" combined with the descending order; returns null when no row matches.
        return first(find("pkg = ? AND version = ?", new String[]{pkg, version}, "1"));
    }

    /**
     * 已下载还未显示的版本
     */
    public AppVersion queryChecking(String pkg) {
        // If several rows are marked checking, the one with the highest version_code wins.
        return first(find("pkg = ? AND checking = 1", new String[]{pkg}, "1"));
    }

    public AppVersion queryLatest(String pkg) {
        // "Latest" means highest version_code, not most recently saved; rows with equal codes come
        // back in no fixed order.
        return first(find("pkg = ?", new String[]{pkg}, "1"));
    }

    /**
     * 所有版本, 新的在前
     */
    public List<AppVersion> queryAll(String pkg) {
        return find("pkg = ?", new String[]{pkg}, null);
    }

    public void delete(AppVersion v) {
        helper.getWritableDatabase().delete("version", "pkg = ? AND version = ?", new String[]{v.pkg, v.version});
    }

    private static AppVersion first(List<AppVersion> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The cursor is closed by try-with-resources even when reading fails. An empty result gives an
     * empty list, never null.
     */
    private List<AppVersion> find(String where, String[] args, String limit) {
        List<AppVersion> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query("version", COLUMNS, where, args, null, null,
                "version_code DESC", limit)) {
            while (c.moveToNext()) {
                AppVersion v = new AppVersion();
                v.pkg = c.getString(0);
                v.version = c.getString(1);
                v.versionCode = c.getInt(2);
                v.url = c.getString(3);
                v.encrypted = c.getInt(4) == 1;
                v.special = c.getInt(5) == 1;
                v.checking = c.getInt(6) == 1;
                v.entryDir = c.isNull(7) ? null : new File(c.getString(7));
                v.setFirstLoadTime(c.getLong(8));
                v.setLastLoadTime(c.getLong(9));
                list.add(v);
            }
        }
        return list;
    }
}
