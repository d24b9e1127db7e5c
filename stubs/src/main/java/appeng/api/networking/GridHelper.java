// Stand-in for AE2's GridHelper.
package appeng.api.networking;

import appeng.me.GridConnection;
import appeng.me.GridNode;
import appeng.me.ManagedGridNode;

public final class GridHelper {
	private GridHelper() {
	}

	/**
	 * A refused link throws IllegalStateException here, where AE2 throws its checked
	 * FailedConnectionException.
	 */
	public static IGridConnection createConnection(IGridNode a, IGridNode b) {
		return new GridConnection((GridNode) a, (GridNode) b);
	}

	public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<? super T> listener) {
		return new ManagedGridNode(owner, listener);
	}
}
