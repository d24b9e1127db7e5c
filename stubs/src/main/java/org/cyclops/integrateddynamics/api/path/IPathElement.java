// Stand-in for Integrated Dynamics' IPathElement: a node in the cable graph networks form over.
package org.cyclops.integrateddynamics.api.path;

import java.util.Set;

import org.cyclops.cyclopscore.datastructure.DimPos;

public interface IPathElement extends Comparable<IPathElement> {
	DimPos getPosition();

	Set<ISidedPathElement> getReachableElements();
}
