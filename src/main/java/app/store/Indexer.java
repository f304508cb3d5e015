/*
 * Holds the per-number SIM rules as one shared store on the database's SimRuleDao. It accepts
 * every rule unchanged and adds no filter to queries.
 */
package app.store;

import java.util.Collection;

import dao.SimRuleDao;
import app.dao.Entity;
import query.BaseQuery;

/**
 * Store of the per-number SIM rules (SimRule); a new rule for a number replaces the old one.
 */
public class Indexer extends BaseStore {

    /**
     * Created by the first getInstance. This class has no reset method, so the instance lives as
     * long as the class does.
     */
    static Indexer instance;

    public Indexer(SimRuleDao delegate) {
        super(delegate);
    }

    public static Indexer getInstance() {
        if (instance == null) {
            instance = new Indexer(database.getSimRuleDao());
        }
        return instance;
    }

    /** Nothing to check: any rule may be saved. */
    @Override
    public void checkItem(Entity entity) {
    }

    /** No query reads rules by field: a query returns every rule. */
    @Override
    void appendFilter(BaseQuery query, Collection<String> conditions, Collection<Object> args, Collection<String> last) {
    }
}
