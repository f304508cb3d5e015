/*
 * Builds the whole schema by calling each DAO's static createTable on one database. It also hands
 * out sessions bound to the database given to the constructor. createAllTables is static and needs
 * no instance, while newSession builds a new BaseAdapter on every call.
 */
package dao;

import android.database.sqlite.SQLiteDatabase;

import app.dao.BaseAdapter;
import app.dao.BlockedCallEntryDao;
import app.dao.BookDao;
import app.dao.CallEntryDao;
import app.dao.ContactEntryDao;
import app.dao.LookupEntryDao;
import app.dao.NoteDao;
import app.dao.SessionDao;

/**
 * The schema: creates every DAO's table and opens sessions on a database.
 */
public class DaoMaster {

    private final SQLiteDatabase db;

    public DaoMaster(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * With ifNotExists true, tables already present are left alone, so the call can be repeated on
     * an existing database. With false, SQLite raises an error at the first table that already
     * exists, and the tables after it are not created.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        BookDao.createTable(db, ifNotExists);
        NoteDao.createTable(db, ifNotExists);
        SessionDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        ContactEntryDao.createTable(db, ifNotExists);
        CallEntryDao.createTable(db, ifNotExists);
        BlockedCallEntryDao.createTable(db, ifNotExists);
        LookupEntryDao.createTable(db, ifNotExists);
        PromoRecordDao.createTable(db, ifNotExists);
        SimRuleDao.createTable(db, ifNotExists);
        SyncEventDao.createTable(db, ifNotExists);
    }

    public BaseAdapter newSession() {
        return new BaseAdapter(db);
    }
}
