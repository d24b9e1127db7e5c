// Stand-in for Integrated Dynamics' energy-consuming network element.
package org.cyclops.integrateddynamics.api.network;

public interface IEnergyConsumingNetworkElement extends INetworkElement {
	void postUpdate(INetwork network, boolean updated);
}
