// Stand-in for Integrated Dynamics' ISidedPathElement.
package org.cyclops.integrateddynamics.api.path;

import net.minecraft.core.Direction;

public interface ISidedPathElement {
	IPathElement getPathElement();

	Direction getSide();
}
