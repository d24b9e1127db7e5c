// Stand-in for Integrated Dynamics' full network listener.
package org.cyclops.integrateddynamics.api.network;

public interface IFullNetworkListener {
	boolean canUpdate(INetworkElement element);

	void postUpdate(INetworkElement element);

	void onSkipUpdate(INetworkElement element);
}
