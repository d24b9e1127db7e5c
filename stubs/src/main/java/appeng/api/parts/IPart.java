// Stand-in for AE2's IPart, with the defaults AE2 gives.
package appeng.api.parts;

import appeng.api.networking.IGridNode;
import appeng.api.util.AECableType;
import appeng.util.SettingsFrom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public interface IPart {
	IPartItem<?> getPartItem();

	IGridNode getGridNode();

	void getBoxes(IPartCollisionHelper boxes);

	float getCableConnectionLength(AECableType cable);

	void setPartHostInfo(Direction side, IPartHost host, BlockEntity blockEntity);

	default boolean onUseWithoutItem(Player player, Vec3 pos) {
		return false;
	}

	default boolean onUseItemOn(ItemStack heldItem, Player player, InteractionHand hand, Vec3 pos) {
		return false;
	}

	default void onNeighborChanged(BlockGetter level, BlockPos pos, BlockPos neighbor) {
	}

	default void onUpdateShape(Direction side) {
	}

	default boolean requireDynamicRender() {
		return false;
	}

	@OnlyIn(Dist.CLIENT)
	default void renderDynamic(float partialTicks, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
	}

	default void addPartDrop(List<ItemStack> drops, boolean wrenched) {
		drops.add(new ItemStack(getPartItem()));
	}

	default void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
	}

	default void clearContent() {
	}

	default boolean isSolid() {
		return false;
	}

	default boolean canBePlacedOn(BusSupport what) {
		return what == BusSupport.CABLE;
	}

	default boolean canConnectRedstone() {
		return false;
	}

	default int isProvidingStrongPower() {
		return 0;
	}

	default int isProvidingWeakPower() {
		return 0;
	}

	default int getLightLevel() {
		return 0;
	}

	default void addToWorld() {
	}

	default void removeFromWorld() {
	}

	default void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
	}

	default void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
	}

	default void writeToStream(RegistryFriendlyByteBuf data) {
	}

	default boolean readFromStream(RegistryFriendlyByteBuf data) {
		return false;
	}

	default void importSettings(SettingsFrom mode, DataComponentMap input, Player player) {
	}
}
