package branevan;

/**
 * Holds one QueryType in a public field that callers may replace.
 */
public class NavQueryHolder {
	public QueryType query;

	public NavQueryHolder(QueryType query) {
		this.query = query;
	}
}
