// Stand-in for Integrated Dynamics' network element: updated by its network each tick.
package org.cyclops.integrateddynamics.api.network;

public interface INetworkElement {
	void update(INetwork network);
}
