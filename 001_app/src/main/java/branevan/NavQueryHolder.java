package branevan;

import org.recast4j.detour.NavMeshQuery;

/**
 * Holds one NavMeshQuery in a public field that callers may replace.
 */
public class NavQueryHolder {
	public NavMeshQuery query;

	public NavQueryHolder(NavMeshQuery query) {
		this.query = query;
	}
}
