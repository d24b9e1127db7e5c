// Stand-in for AE2's IGridConnection.
package appeng.api.networking;

public interface IGridConnection {
	IGridNode getOtherSide(IGridNode node);

	IGridNode a();

	IGridNode b();

	void destroy();
}
