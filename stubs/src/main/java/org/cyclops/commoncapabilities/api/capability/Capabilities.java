// Stand-in for Common Capabilities' block capabilities.
package org.cyclops.commoncapabilities.api.capability;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.cyclops.commoncapabilities.api.capability.itemhandler.ISlotlessItemHandler;

public final class Capabilities {
	public static final class SlotlessItemHandler {
		public static final BlockCapability<ISlotlessItemHandler, Direction> BLOCK = BlockCapability.createSided("slotless_item_handler");
	}
}
