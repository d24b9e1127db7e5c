// Stand-in for AE2's energy cell: stored AE power for its grid.
package appeng.blockentity.networking;

import appeng.api.config.Actionable;
import appeng.api.networking.energy.IEnergySource;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public class EnergyCellBlockEntity extends AENetworkedBlockEntity implements IEnergySource {
	public static final Block BLOCK = new Block("ae2:energy_cell");
	/**
	 * Starts full, whereas a newly placed AE2 energy cell starts empty.
	 */
	private double stored = 200_000;

	public EnergyCellBlockEntity(BlockPos pos) {
		super(AEBlockEntities.ENERGY_CELL.get(), pos, BLOCK.defaultBlockState());
	}

	@Override
	public double extractAEPower(double amount, Actionable mode) {
		double taken = Math.min(stored, amount);
		if (mode == Actionable.MODULATE) {
			stored -= taken;
		}
		return taken;
	}
}
