// Stand-in for AE2's grid connection: joining two nodes merges their grids, and destroying it splits
// them again when nothing else links them.
package appeng.me;

import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;

public class GridConnection implements IGridConnection {
	private final GridNode a;
	private final GridNode b;

	public GridConnection(GridNode a, GridNode b) {
		if (a == b || a.connections.stream().anyMatch(connection -> connection.getOtherSide(a) == b)) {
			throw new IllegalStateException("Connection already exists");
		}
		this.a = a;
		this.b = b;
		a.connections.add(this);
		b.connections.add(this);
		Grid.merge(a, b);
	}

	/** Connects two nodes unless either is missing or they are already connected. */
	public static void connect(IGridNode a, IGridNode b) {
		if (a != null && b != null && a != b && a.getConnections().stream().noneMatch(c -> c.getOtherSide(a) == b)) {
			new GridConnection((GridNode) a, (GridNode) b);
		}
	}

	@Override
	public IGridNode getOtherSide(IGridNode node) {
		return node == a ? b : node == b ? a : null;
	}

	@Override
	public IGridNode a() {
		return a;
	}

	@Override
	public IGridNode b() {
		return b;
	}

	@Override
	public void destroy() {
		if (a.connections.remove(this) && b.connections.remove(this)) {
			Grid.split(a, b);
		}
	}
}
