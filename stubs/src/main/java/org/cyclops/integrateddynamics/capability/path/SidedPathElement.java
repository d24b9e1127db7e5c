// Stand-in for Integrated Dynamics' SidedPathElement.
package org.cyclops.integrateddynamics.capability.path;

import net.minecraft.core.Direction;

import org.cyclops.integrateddynamics.api.path.IPathElement;
import org.cyclops.integrateddynamics.api.path.ISidedPathElement;

public record SidedPathElement(IPathElement pathElement, Direction side) implements ISidedPathElement {
	public static SidedPathElement of(IPathElement pathElement, Direction side) {
		return new SidedPathElement(pathElement, side);
	}

	@Override
	public IPathElement getPathElement() {
		return pathElement;
	}

	@Override
	public Direction getSide() {
		return side;
	}
}
