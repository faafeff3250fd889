/*
 * A lazily created singleton over the SQLite file es.db at schema version 1, owning the one
 * VersionDao. The version table is created on first open from VersionDao.CREATE.
 */
package dradelor.sdk.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sunrain.toolkit.utils.Utils;

/**
 * 版本数据库
 */
public class EsDBHelper extends SQLiteOpenHelper {

    private static EsDBHelper instance;

    /**
     * Built with this helper so that the DAO opens its databases through it.
     */
    private final VersionDao versionDao = new VersionDao(this);

    private EsDBHelper(Context context) {
        super(context, "es.db", null, 1);
    }

    /**
     * synchronized so that concurrent first calls create only one instance, which is built on the
     * application context.
     */
    public static synchronized EsDBHelper get() {
        if (null == instance) {
            instance = new EsDBHelper(Utils.getApp());
        }
        return instance;
    }

    public VersionDao getVersionDao() {
        return versionDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(VersionDao.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 清空重建
     */
    public void reset() {
        // Removes every version record of every package, then recreates the empty table.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS version");
        onCreate(db);
    }
}
