// Stand-in for AE2's IGridNodeListener: tells a node's owner that its node changed state.
package appeng.api.networking;

public interface IGridNodeListener<T> {
	void onStateChanged(T nodeOwner, IGridNode node, State state);

	enum State {
		POWER, CHANNEL, GRID_BOOT
	}
}
