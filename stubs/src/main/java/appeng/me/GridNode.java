// Stand-in for AE2's grid node: its connections, its grid, and whether it is active, which here
// means its grid is powered. The owner hears each change of that.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GridNode implements IGridNode {
	private final Object owner;
	private final IGridNodeListener<Object> listener;
	final List<IGridConnection> connections = new ArrayList<>();
	Grid grid = new Grid();
	private boolean active;

	@SuppressWarnings("unchecked")
	GridNode(Object owner, IGridNodeListener<?> listener) {
		this.owner = owner;
		this.listener = (IGridNodeListener<Object>) listener;
		grid.nodes.add(this);
		grid.updateStates();
	}

	@Override
	public IGrid getGrid() {
		return grid;
	}

	/**
	 * Active only needs a powered grid here. AE2 also requires the node's channel and a booted
	 * grid, and it reports more kinds of state change than POWER.
	 */
	@Override
	public boolean isActive() {
		return grid != null && grid.isNetworkPowered();
	}

	@Override
	public List<IGridConnection> getConnections() {
		return Collections.unmodifiableList(connections);
	}

	@Override
	public Object getOwner() {
		return owner;
	}

	void updateState() {
		if (isActive() != active) {
			active = !active;
			listener.onStateChanged(owner, this, IGridNodeListener.State.POWER);
		}
	}

	void destroy() {
		for (IGridConnection connection : new ArrayList<>(connections)) {
			connection.destroy();
		}
		grid.nodes.remove(this);
		grid.updateStates();
		grid = null;
	}
}
