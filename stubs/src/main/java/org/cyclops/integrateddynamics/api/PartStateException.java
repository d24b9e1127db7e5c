// Stand-in for Integrated Dynamics' PartStateException: no part on that side.
package org.cyclops.integrateddynamics.api;

import net.minecraft.core.Direction;

import org.cyclops.cyclopscore.datastructure.DimPos;

public class PartStateException extends RuntimeException {
	public PartStateException(DimPos pos, Direction side) {
		super("No part at " + pos + " on side " + side);
	}
}
