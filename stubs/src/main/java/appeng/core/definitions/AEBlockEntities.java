// Stand-in for AE2's block entity types.
package appeng.core.definitions;

import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.networking.EnergyCellBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;

public final class AEBlockEntities {
	/**
	 * Each type is built directly from a fixed id, with no registry behind it.
	 */
	public static final DeferredBlockEntityType<CableBusBlockEntity> CABLE_BUS = new DeferredBlockEntityType<>("ae2:cable_bus");
	public static final DeferredBlockEntityType<EnergyCellBlockEntity> ENERGY_CELL = new DeferredBlockEntityType<>("ae2:energy_cell");
	public static final DeferredBlockEntityType<DriveBlockEntity> DRIVE = new DeferredBlockEntityType<>("ae2:drive");
}
