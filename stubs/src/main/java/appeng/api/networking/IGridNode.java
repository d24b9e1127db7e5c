// Stand-in for AE2's IGridNode.
package appeng.api.networking;

import java.util.List;

public interface IGridNode {
	IGrid getGrid();

	boolean isActive();

	List<IGridConnection> getConnections();

	Object getOwner();
}
