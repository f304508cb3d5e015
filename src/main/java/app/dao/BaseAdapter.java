/*
 * Builds every table's DAO over one SQLiteDatabase and hands this session to each of them, so all
 * DAOs and the stores above them share one connection. Stores reach a table through the getters.
 * They wrap work of several statements in execute, which commits only when that work returns
 * normally. The adapter holds no other state, and it lives as long as the database handle it was
 * given.
 */
package app.dao;

import android.database.sqlite.SQLiteDatabase;

import dao.ContactDao;
import dao.PromoRecordDao;
import dao.SimRuleDao;
import dao.SyncEventDao;
import ormconfig.DaoConfig;

/**
 * A session over one database: hands out one DAO per table and runs the stores' work in
 * transactions.
 */
public class BaseAdapter {

    private final SQLiteDatabase db;
    private final BookDao bookDao;
    private final NoteDao noteDao;
    private final SessionDao sessionDao;
    private final ContactDao contactDao;
    private final ContactEntryDao contactEntryDao;
    private final CallEntryDao callEntryDao;
    private final BlockedCallEntryDao blockedCallEntryDao;
    private final LookupEntryDao lookupEntryDao;
    private final PromoRecordDao promoRecordDao;
    private final SimRuleDao simRuleDao;
    private final SyncEventDao syncEventDao;

    /**
     * All eleven DAOs are created eagerly, each with a DaoConfig over the same db and its own
     * class, so a DAO that no caller uses still costs a construction.
     */
    public BaseAdapter(SQLiteDatabase db) {
        this.db = db;
        bookDao = new BookDao(new DaoConfig(db, BookDao.class), this);
        noteDao = new NoteDao(new DaoConfig(db, NoteDao.class), this);
        sessionDao = new SessionDao(new DaoConfig(db, SessionDao.class), this);
        contactDao = new ContactDao(new DaoConfig(db, ContactDao.class), this);
        contactEntryDao = new ContactEntryDao(new DaoConfig(db, ContactEntryDao.class), this);
        callEntryDao = new CallEntryDao(new DaoConfig(db, CallEntryDao.class), this);
        blockedCallEntryDao = new BlockedCallEntryDao(new DaoConfig(db, BlockedCallEntryDao.class), this);
        lookupEntryDao = new LookupEntryDao(new DaoConfig(db, LookupEntryDao.class), this);
        promoRecordDao = new PromoRecordDao(new DaoConfig(db, PromoRecordDao.class), this);
        simRuleDao = new SimRuleDao(new DaoConfig(db, SimRuleDao.class), this);
        syncEventDao = new SyncEventDao(new DaoConfig(db, SyncEventDao.class), this);
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * Runs the work in one transaction. When it throws, the transaction is rolled back and the
     * exception (a CodeException from a store's check, for example) reaches the caller.
     */
    public void execute(Runnable work) {
        // Under Android's SQLite rules a nested execute joins the outer transaction, and a failure
        // inside it makes the whole outer transaction roll back.
        db.beginTransaction();
        try {
            work.run();
            // Reached only when run returned; when run throws, this line is skipped and
            // endTransaction rolls back instead of committing.
            db.setTransactionSuccessful();
        } finally {
            // Runs on both success and failure, so no transaction is left open on the connection.
            db.endTransaction();
        }
    }

    /** The blocklist rules' DAO, RecordStore's delegate. */
    public ContactDao getDelegate() {
        return contactDao;
    }

    public BookDao getBookDao() {
        return bookDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public ContactEntryDao getContactEntryDao() {
        return contactEntryDao;
    }

    public CallEntryDao getCallEntryDao() {
        return callEntryDao;
    }

    public BlockedCallEntryDao getBlockedCallEntryDao() {
        return blockedCallEntryDao;
    }

    public LookupEntryDao getLookupEntryDao() {
        return lookupEntryDao;
    }

    public PromoRecordDao getPromoRecordDao() {
        return promoRecordDao;
    }

    public SimRuleDao getSimRuleDao() {
        return simRuleDao;
    }

    public SyncEventDao getSyncEventDao() {
        return syncEventDao;
    }
}
