package query;

/**
 * Every promoted-app record of ResetHelper.
 */
public class AllContactsQuery extends BaseQuery {
}
