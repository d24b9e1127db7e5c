// Stand-in for Integrated Dynamics' positioned network element.
package org.cyclops.integrateddynamics.api.network;

import org.cyclops.cyclopscore.datastructure.DimPos;

public interface IPositionedNetworkElement extends INetworkElement {
	DimPos getPosition();
}
