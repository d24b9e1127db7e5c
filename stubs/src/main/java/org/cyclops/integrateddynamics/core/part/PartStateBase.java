// Stand-in for Integrated Dynamics' part state: an id, dirty and update flags, an inventory that is
// dropped with the part, the capabilities the part offers, and what its part type last acted on.
package org.cyclops.integrateddynamics.core.part;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

import org.cyclops.integrateddynamics.api.network.INetwork;
import org.cyclops.integrateddynamics.api.network.IPartNetwork;
import org.cyclops.integrateddynamics.api.part.IPartState;
import org.cyclops.integrateddynamics.api.part.IPartType;
import org.cyclops.integrateddynamics.api.part.PartCapability;
import org.cyclops.integrateddynamics.api.part.PartTarget;

public class PartStateBase<P extends IPartType> implements IPartState<P> {
	private static int lastId;
	private final List<ItemStack> inventory = new ArrayList<>();
	private final Map<PartCapability<?>, Object> capabilities = new HashMap<>();
	private int id;
	private boolean dirty;
	private boolean update;
	public BlockHitResult lastActivation;
	public Block lastNeighbourBlock;
	public INetwork lastNeighbourNetwork;
	public int updates;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void generateId() {
		// The counter is a static field, so ids start again from 1 on each run; Integrated
		// Dynamics draws part ids from a counter saved with the world.
		id = ++lastId;
	}

	public void markDirty() {
		dirty = true;
		update = true;
	}

	@Override
	public boolean isDirtyAndReset() {
		boolean was = dirty;
		dirty = false;
		return was;
	}

	@Override
	public boolean isUpdateAndReset() {
		boolean was = update;
		update = false;
		return was;
	}

	public List<ItemStack> getInventory() {
		return inventory;
	}

	public <T> void addCapability(PartCapability<T> capability, T value) {
		capabilities.put(capability, value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> Optional<T> getCapability(P partType, PartCapability<T> capability, INetwork network, IPartNetwork partNetwork,
			PartTarget target) {
		return Optional.ofNullable((T) capabilities.get(capability));
	}

	public void writeToNBT(CompoundTag tag) {
		tag.putInt("id", id);
		CompoundTag items = new CompoundTag();
		for (int slot = 0; slot < inventory.size(); slot++) {
			items.put(String.valueOf(slot), inventory.get(slot).save());
		}
		tag.put("inventory", items);
	}

	public void readFromNBT(CompoundTag tag) {
		id = tag.getInt("id");
		CompoundTag items = tag.getCompound("inventory");
		for (String slot : items.getAllKeys()) {
			inventory.add(ItemStack.parse(items.getCompound(slot)));
		}
	}
}
