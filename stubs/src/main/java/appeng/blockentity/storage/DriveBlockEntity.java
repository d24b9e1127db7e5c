// Stand-in for AE2's drive with one storage cell: amounts by key, without a capacity limit.
package appeng.blockentity.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public class DriveBlockEntity extends AENetworkedBlockEntity implements MEStorage {
	public static final Block BLOCK = new Block("ae2:drive");
	private final Map<AEKey, Long> cell = new LinkedHashMap<>();

	public DriveBlockEntity(BlockPos pos) {
		super(AEBlockEntities.DRIVE.get(), pos, BLOCK.defaultBlockState());
	}

	@Override
	public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
		if (mode == Actionable.MODULATE && amount > 0) {
			cell.merge(what, amount, Long::sum);
		}
		return Math.max(0, amount);
	}

	@Override
	public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
		long taken = Math.max(0, Math.min(amount, cell.getOrDefault(what, 0L)));
		if (mode == Actionable.MODULATE && taken > 0) {
			cell.merge(what, -taken, Long::sum);
			cell.remove(what, 0L);
		}
		return taken;
	}

	@Override
	public void getAvailableStacks(KeyCounter out) {
		cell.forEach(out::add);
	}
}
