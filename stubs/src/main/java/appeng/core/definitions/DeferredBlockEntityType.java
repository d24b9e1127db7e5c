// Stand-in for AE2's deferred block entity type.
package appeng.core.definitions;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class DeferredBlockEntityType<T extends BlockEntity> implements Supplier<BlockEntityType<T>> {
	private final BlockEntityType<T> type;

	DeferredBlockEntityType(String id) {
		this.type = new BlockEntityType<>(id);
	}

	/**
	 * Returns the type built in the constructor, not a registered holder as AE2 does.
	 */
	@Override
	public BlockEntityType<T> get() {
		return type;
	}
}
