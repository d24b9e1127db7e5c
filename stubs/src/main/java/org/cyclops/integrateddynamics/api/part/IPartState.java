// Stand-in for Integrated Dynamics' IPartState.
package org.cyclops.integrateddynamics.api.part;

import java.util.Optional;

import org.cyclops.integrateddynamics.api.network.INetwork;
import org.cyclops.integrateddynamics.api.network.IPartNetwork;

public interface IPartState<P extends IPartType> {
	boolean isDirtyAndReset();

	boolean isUpdateAndReset();

	int getId();

	void generateId();

	<T> Optional<T> getCapability(P partType, PartCapability<T> capability, INetwork network, IPartNetwork partNetwork,
			PartTarget target);
}
