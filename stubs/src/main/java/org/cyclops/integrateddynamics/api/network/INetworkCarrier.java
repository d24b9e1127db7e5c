// Stand-in for Integrated Dynamics' INetworkCarrier.
package org.cyclops.integrateddynamics.api.network;

public interface INetworkCarrier {
	INetwork getNetwork();

	void setNetwork(INetwork network);
}
