// Stand-in for AE2's grid: the connected set of nodes, kept as the same object while they stay
// connected. Its energy is that of the energy sources among its nodes' owners, its storage that of
// the ME storages among them.
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Grid implements IGrid, IEnergyService, IStorageService, MEStorage {
	final Set<GridNode> nodes = new LinkedHashSet<>();

	static void merge(GridNode a, GridNode b) {
		if (a.grid != b.grid) {
			Grid kept = a.grid.nodes.size() >= b.grid.nodes.size() ? a.grid : b.grid;
			Grid gone = kept == a.grid ? b.grid : a.grid;
			for (GridNode node : gone.nodes) {
				node.grid = kept;
			}
			kept.nodes.addAll(gone.nodes);
			gone.nodes.clear();
			kept.updateStates();
		}
	}

	static void split(GridNode a, GridNode b) {
		Set<GridNode> reached = new LinkedHashSet<>();
		Deque<GridNode> queue = new ArrayDeque<>(List.of(b));
		while (!queue.isEmpty()) {
			GridNode node = queue.removeFirst();
			if (reached.add(node)) {
				for (IGridConnection connection : node.connections) {
					queue.add((GridNode) connection.getOtherSide(node));
				}
			}
		}
		if (!reached.contains(a)) {
			Grid split = new Grid();
			a.grid.nodes.removeAll(reached);
			for (GridNode node : reached) {
				node.grid = split;
			}
			split.nodes.addAll(reached);
			a.grid.updateStates();
			split.updateStates();
		}
	}

	void updateStates() {
		for (GridNode node : new ArrayList<>(nodes)) {
			node.updateState();
		}
	}

	private <T> List<T> owners(Class<T> type) {
		return nodes.stream().map(GridNode::getOwner).filter(type::isInstance).map(type::cast).toList();
	}

	@Override
	public Iterable<IGridNode> getNodes() {
		return Collections.unmodifiableSet(nodes);
	}

	@Override
	public IEnergyService getEnergyService() {
		return this;
	}

	@Override
	public IStorageService getStorageService() {
		return this;
	}

	/**
	 * Power is summed directly from the node owners that are energy sources, in node order. AE2's
	 * energy service keeps its own cached totals instead.
	 */
	@Override
	public double extractAEPower(double amount, Actionable mode) {
		double taken = 0;
		for (IEnergySource source : owners(IEnergySource.class)) {
			taken += source.extractAEPower(amount - taken, mode);
		}
		return taken;
	}

	/**
	 * A grid counts as powered here whenever 1 AE could be drawn right now.
	 */
	@Override
	public boolean isNetworkPowered() {
		return extractAEPower(1, Actionable.SIMULATE) >= 1;
	}

	@Override
	public MEStorage getInventory() {
		return this;
	}

	/**
	 * Built anew on each call, where AE2 returns a counter that its storage service keeps cached.
	 */
	@Override
	public KeyCounter getCachedInventory() {
		KeyCounter counter = new KeyCounter();
		getAvailableStacks(counter);
		return counter;
	}

	/**
	 * Storage is every node owner that is an ME storage, tried in node order. AE2 mounts storage
	 * through providers instead.
	 */
	@Override
	public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
		long inserted = 0;
		for (MEStorage storage : owners(MEStorage.class)) {
			inserted += storage.insert(what, amount - inserted, mode, source);
		}
		return inserted;
	}

	@Override
	public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
		long extracted = 0;
		for (MEStorage storage : owners(MEStorage.class)) {
			extracted += storage.extract(what, amount - extracted, mode, source);
		}
		return extracted;
	}

	@Override
	public void getAvailableStacks(KeyCounter out) {
		for (MEStorage storage : owners(MEStorage.class)) {
			storage.getAvailableStacks(out);
		}
	}
}
