package query;

/**
 * Base of the query objects handed to the stores: each store reads the public fields of the
 * query classes it knows.
 */
public abstract class BaseQuery {
}
