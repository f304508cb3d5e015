package app.store;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.dao.BlockedCallEntryDao;
import app.dao.CallEntryDao;
import app.dao.ContactEntryDao;
import app.dao.LookupEntryDao;
import dao.ContactDao;
import dao.DaoMaster;

/** Opens a session on an in-memory database holding the tables whose SQL is not hidden. */
public final class TestDb {

    public static SQLiteDatabase open() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        ContactDao.createTable(db, false);
        ContactEntryDao.createTable(db, false);
        CallEntryDao.createTable(db, false);
        BlockedCallEntryDao.createTable(db, false);
        LookupEntryDao.createTable(db, false);
        BaseStore.database = new DaoMaster(db).newSession();
        BaseStore.context = RuntimeEnvironment.getApplication();
        ContactProvider.reset();
        EntryStore.reset();
        Sweeper.reset();
        LookupStore.reset();
        RecordStore.instance = null;
        return db;
    }
}
