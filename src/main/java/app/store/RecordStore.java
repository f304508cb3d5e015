/*
 * Stores ContactRecord rows through ContactDao behind a lazily built singleton that renew rebuilds
 * from the current session. Its overrides send the base hooks to typed methods: validation fills
 * in the normalized email and rejects duplicates found among records or in LookupStore, insertion
 * stamps missing created and updated dates, and appendBeanFilter turns a ContactQuery into SQL
 * conditions with bound arguments. updateAll drops records that repeat an email before handing the
 * rest to the base insert loop.
 */
package app.store;

import util.AppUtils;
import dao.ContactDao;
import app.dao.ContactRecord;
import app.dao.Entity;
import app.error.CodeException;
import query.BaseQuery;
import query.ContactQuery;
import query.LookupQuery;
import res.StringRes;
import strings.StringDecoder;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class RecordStore extends BaseStore {

    public static final String KEY_ONE = StringDecoder.decode(-4145962500103943408L);
    public static final String KEY_TWO = StringDecoder.decode(-4145962573118387440L);
    public static final String KEY_THREE = StringDecoder.decode(-4145962616068060400L);
    public static final String KEY_FOUR = StringDecoder.decode(-4145962676197602544L);

    /**
     * Null until the first getInstance call; renew clears it.
     */
    static RecordStore instance;

    public RecordStore(ContactDao delegate) {
        super(delegate);
    }

    public static RecordStore getInstance() {
        if (instance == null) {
            // Needs an open session, because the delegate is taken from the static database.
            instance = new RecordStore(database.getDelegate());
        }
        return instance;
    }

    public static RecordStore renew() {
        // BaseStore.init calls this after reopening, so the instance is rebuilt on the new
        // session's delegate.
        instance = null;
        return getInstance();
    }

    @Override
    void appendFilter(BaseQuery query, Collection<String> conditions, Collection<Object> args,
                      Collection<String> last) {
        // Any query that is not a ContactQuery throws ClassCastException here.
        appendBeanFilter((ContactQuery) query, conditions, args, last);
    }

    @Override
    void prepareAndInsert(Entity entity) {
        prepareWithDates((ContactRecord) entity);
    }

    @Override
    public void updateAll(Collection<? extends Entity> entities) {
        // Records whose emails are equal, both null included, compare as 0, so only the first of
        // each email stays in the set. Null sorts last, so emails b, a, null, a keep three
        // records, and they are inserted in the order a, b, null.
        Set<ContactRecord> records = new TreeSet<>(new Comparator<ContactRecord>() {
            @Override
            public int compare(ContactRecord o1, ContactRecord o2) {
                if (java.util.Objects.equals(o1.email, o2.email)) {
                    return 0;
                }
                return o2.email == null ? -1 : o1.email == null ? 1 : o1.email.compareTo(o2.email);
            }
        });
        records.addAll((Collection<? extends ContactRecord>) entities);
        // The base loop then calls validateItem and prepareWithDates on each remaining record, in
        // sorted order.
        super.updateAll(records);
    }

    @Override
    void saveItem(Entity entity) {
        saveWithDate((ContactRecord) entity);
    }

    @Override
    public void checkItem(Entity entity) {
        validateItem((ContactRecord) entity);
    }

    void appendBeanFilter(ContactQuery query, Collection<String> conditions, Collection<Object> args, Collection<String> last) {
        // Each non-null field adds one condition plus its values in placeholder order: name and
        // normalizedEmail bind one value each, phone two, email one and keyword three.
        if (query.name != null) {
            conditions.add(String.format(StringDecoder.decode(-4145961804319241456L), ContactDao.Properties.Name.columnName));
            args.add(query.name);
        }
        if (query.normalizedEmail != null) {
            conditions.add(String.format(StringDecoder.decode(-4145961825794077936L), ContactDao.Properties.Email.columnName));
            args.add(query.normalizedEmail);
        }
        if (query.phone != null) {
            conditions.add(String.format(Locale.ENGLISH, StringDecoder.decode(-4145961847268914416L), ContactDao.Properties.Email.columnName, ContactDao.Properties.Mobile.columnName));
            // The normalized phone is bound before the raw phone, matching the order of the two
            // placeholders in the decoded format.
            args.add(StringDecoder.decode(-4145961954643096816L) + AppUtils.normalize(query.phone) + StringDecoder.decode(-4145961963233031408L));
            args.add(StringDecoder.decode(-4145961971822966000L) + query.phone + StringDecoder.decode(-4145961980412900592L));
        }
        if (query.email != null) {
            conditions.add(String.format(Locale.ENGLISH, StringDecoder.decode(-4145961989002835184L), ContactDao.Properties.Email.columnName));
            args.add(StringDecoder.decode(-4145962049132377328L) + AppUtils.normalize(query.email) + StringDecoder.decode(-4145962057722311920L));
        }
        if (query.keyword != null) {
            conditions.add(String.format(Locale.ENGLISH, StringDecoder.decode(-4145962066312246512L), ContactDao.Properties.Phone.columnName, ContactDao.Properties.Email.columnName, ContactDao.Properties.Mobile.columnName));
            args.add(StringDecoder.decode(-4145962229521003760L) + query.keyword + StringDecoder.decode(-4145962238110938352L));
            args.add(StringDecoder.decode(-4145962246700872944L) + AppUtils.normalize(query.keyword) + StringDecoder.decode(-4145962255290807536L));
            args.add(StringDecoder.decode(-4145962263880742128L) + query.keyword + StringDecoder.decode(-4145962272470676720L));
        }
        // favorite adds a fragment to the last group and binds no value.
        if (query.favorite) {
            last.add(String.format(Locale.ENGLISH, StringDecoder.decode(-4145962281060611312L), ContactDao.Properties.Favorite.columnName, ContactDao.Properties.Name.columnName));
        }
    }

    void prepareWithDates(ContactRecord entity) {
        // created and updated are filled independently, and only when null, before the base method
        // assigns an id and date.
        if (entity.created == null) {
            entity.created = new Date();
        }
        if (entity.updated == null) {
            entity.updated = new Date();
        }
        super.prepareAndInsert(entity);
    }

    void saveWithDate(ContactRecord entity) {
        super.saveItem(entity);
    }

    /**
     * Fills in the normalized email and throws when the email is missing
     * or already used by another record or lookup.
     */
    public void validateItem(ContactRecord record) {
        // Sanitizing comes before the null check, so the check sees the sanitized email.
        AppUtils.sanitize(record);
        if (record.email == null) {
            throw new CodeException(StringRes.errorEmailMissing);
        }
        // When the decoded substring is present the email is kept as typed; otherwise the
        // AppUtils.normalize form is stored.
        if (record.email.contains(StringDecoder.decode(-4145962354075055344L))) {
            record.normalizedEmail = record.email;
        } else {
            record.normalizedEmail = AppUtils.normalize(record.email);
        }
        ContactQuery query = new ContactQuery();
        query.normalizedEmail = record.normalizedEmail;
        // This query runs through appendBeanFilter with only normalizedEmail set, so it matches
        // records with an equal normalized email.
        Collection<ContactRecord> records = query(query);
        // Removing the record itself lets an update of an existing record pass: ContactRecord
        // equality compares ids.
        records.remove(record);
        if (!records.isEmpty()) {
            throw new CodeException(StringRes.errorDuplicateRecord);
        }
        LookupQuery lookupQ = new LookupQuery();
        lookupQ.normalizedEmail = record.normalizedEmail;
        // Lookups are checked only after the record check has passed, and any match at all rejects
        // the record.
        Collection lookups = LookupStore.getInstance().query(lookupQ);
        if (!lookups.isEmpty()) {
            throw new CodeException(StringRes.errorDuplicateLookup);
        }
    }

}
