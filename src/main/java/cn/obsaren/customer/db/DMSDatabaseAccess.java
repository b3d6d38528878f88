/*
 * Opens a SQLite file in a CustomerService folder on external storage, creates the user_list and
 * chart_list tables when the database is first created, and wraps the inherited query, insert and
 * update helpers with logging. The list and count queries catch every exception, log it, and
 * return an empty list or zero. The by-id lookups and the second insert overload let exceptions
 * reach the caller. Inserts write the key column into the caller's ContentValues before storing
 * it.
 */
package cn.obsaren.customer.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.melsanor.lib.db.DB;
import com.melsanor.lib.db.QueryResultHandler;
import com.melsanor.lib.db.SqliteDatabaseAccess;
import com.melsanor.lib.db.query.ObjectQuery;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DMSDatabaseAccess extends SqliteDatabaseAccess {

    private static String DB_PATH = Environment.getExternalStorageDirectory().getPath();

    private static final Logger LOG = LoggerFactory.getLogger(DMSDatabaseAccess.class);

    @SuppressLint("NewApi")
    public DMSDatabaseAccess(Context context, String dbName, int dbVersion) {
        // The file is placed under external storage rather than app-private storage, in a
        // CustomerService folder named after dbName.
        super(context, DB_PATH + "/CustomerService/" + "/" + dbName, dbVersion);
    }

    @Override
    public void createDatabase(SQLiteDatabase db, int version) {
        // The superclass step runs before createDb adds the two app tables.
        super.createDatabase(db, version);
        LOG.info("[createDatabase] 创建系统表 {}");
        createDb(db);
    }

    private static void createDb(SQLiteDatabase db) {
        // IF NOT EXISTS lets these statements run on a file that already holds the tables without
        // raising an error; no key is declared, so the schema does not reject duplicate rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_list(" + "personID TEXT, "
                + "person TEXT, " + "clientID TEXT, " + "headImageUrl TEXT, " + "openId TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS chart_list(" + "cSConversationID TEXT, "
                + "cSMessageID TEXT, " + "cSQueueID TEXT, " + "messageTypeID TEXT, "
                + "content TEXT, " + "personID TEXT, " + "isCS INTEGER, " + "isPush INTEGER, "
                + "createBy TEXT, " + "createTime TEXT, " + "lastUpdateBy TEXT, "
                + "lastUpdateTime TEXT, " + "isDelete INTEGER, " + "contentTypeID INTEGER, "
                + "timeStamp REAL, " + "status INTEGER, " + "isTemporary INTEGER, "
                + "isRead INTEGER, " + "isDirty INTEGER, " + "isNew INTEGER, "
                + "isDestory INTEGER, " + "isExists INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void cleanupDatabase() {
        SQLiteDatabase sqliteDB = super.getWritableDatabase();
        cleanDatabase(sqliteDB, sqliteDB.getVersion());
    }

    @Override
    public void cleanDatabase(SQLiteDatabase db, int version) {
        super.cleanDatabase(db, version);
    }

    public List<String[]> getEntityInfoList(String sql, String[] params) {
        LOG.info("queryed contents:" + sql);
        // On failure the shared immutable empty list comes back, so callers cannot tell an error
        // from no rows and must not add to the result.
        List<String[]> result = Collections.EMPTY_LIST;
        try {
            result = super.queryList(sql, DB.QSTRINGS, params);
        } catch (Exception e) {
            LOG.error("DBError", e);
        }
        return result;
    }

    public <T> List<T> getEntityInfoList(String sql, String[] params,
            QueryResultHandler<T> dataTransfer) {
        LOG.info("queryed contents:" + sql);
        List<T> result = Collections.EMPTY_LIST;
        try {
            result = super.queryList(sql, dataTransfer, params);
        } catch (Exception e) {
            LOG.error("DBError", e);
        }
        return result;
    }

    public <T> int getTotalNumber(String sql, String[] params, QueryResultHandler<T> dataTransfer) {
        int count = 0;
        try {
            // Zero is returned both for no matching rows and for a failed query, because the
            // exception is only logged.
            count = super.getTotalCount(sql, dataTransfer, params);
        } catch (Exception e) {
            LOG.error("DBError", e);
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getEntityInfoList(String sql, String[] params, Class<?> cls) {
        LOG.info("queryed contents:" + sql);
        List<T> result = Collections.EMPTY_LIST;
        try {
            // ObjectQuery maps each row onto an instance of cls; the unchecked cast to T holds
            // only if the caller picks matching cls and T.
            result = super.queryList(sql, new ObjectQuery(cls), params);
        } catch (Exception e) {
            LOG.error("DBError", e);
        }
        return result;
    }

    /**
     * Queries a single row by id, reading its columns with the given types.
     * 
     * @param sql
     * @param id
     * @param columnTypes
     * @return
     */
    public ContentValues getEntityInfoById(String sql, String id, int[] columnTypes) {
        // There is no try block here, so query errors reach the caller; id is the single bound
        // argument of sql.
        return super.queryObject(sql, DB.CVTYPES(columnTypes), id);
    }

    @SuppressWarnings("unchecked")
    public <T> T getEntityInfoById(String sql, String[] id, Class<?> cls) {
        LOG.info("queryed contents:" + sql);
        return (T) queryObject(sql, new ObjectQuery(cls), id);
    }

    public ContentValues createNewEntity() {
        return new ContentValues();
    }

    public long saveNewEntity(ContentValues cv, String id_name, String tableName) {
        // A fresh key from newUniqueID is written into the caller's cv under id_name, replacing
        // any value already there, so cv is changed by this call.
        String id = super.newUniqueID();
        LOG.info("[Store] Save new (" + tableName + "): id = {}, id_name = {}", id, id_name);
        cv.put(id_name, id);
        long result = super.insertQuitely(tableName, cv);
        // A result of -1 marks a failed insert and is turned into an unchecked exception, so
        // callers never receive that sentinel.
        if (result == -1) {
            throw new RuntimeException("insert data to(" + tableName + ") error");
        }
        return result;
    }

    public long saveNewEntity(ContentValues cv, String id_name, String column_data,
            String tableName) {
        LOG.info("[Store] Save new (" + tableName + "): primary key value = {}, primary key name = {}",
                column_data, id_name);
        // Here the caller supplies the key value, and the insert result is returned as is.
        cv.put(id_name, column_data);
        return super.insert(tableName, cv);
    }

    public int updateEntity(String id_name, String id, ContentValues cv, String tableName) {
        LOG.info("[Store] Update " + tableName + ": primary key value = {}, primary key name = {}",
                id, id_name);
        // The where clause binds id as a parameter: id_name personID with id 42 becomes personID =
        // ? with argument 42.
        return super.updateQuitely(tableName, cv, id_name + " = ?", id);
    }

    public void updateEntity(String tableName, ContentValues cv, String whereClause,
            String... whereArgs) {
        LOG.info("[Store] Update " + tableName
                + ": according to defined conditions {}, whereArgs = {}", whereClause, whereArgs);
        super.updateQuitely(tableName, cv, whereClause, whereArgs);
    }

    public void deleteEntitys(String tableName, ContentValues cv, String whereClause,
            String... whereArgs) {
        LOG.info("[Store] delete " + tableName
                + ": according to defined conditions {}, whereArgs = {}", whereClause, whereArgs);
        super.updateQuitely(tableName, cv, whereClause, whereArgs);
    }

    @Override
    protected void finalize() throws Throwable {
        LOG.info("DMSDatabaseAccess", "数据库对象被关闭.....");
        // The connection is released only when the garbage collector finalizes this object, so the
        // moment it closes is not predictable.
        super.close();
        super.finalize();
    }

    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        String myPath = DB_PATH + "CustomerService";
        try {
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB == null ? false : true;
    }
}
