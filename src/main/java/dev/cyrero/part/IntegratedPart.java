/*
 * Places an Integrated Dynamics part type and its state inside a host part, joining both systems.
 * The part holds a grid node that needs a channel and draws idle power. On the server it registers
 * with NetworkBridge and ConnectorBridge while in the world. It also keeps the redstone and light
 * values that Integrated Dynamics writes through its dynamic redstone and light interfaces. Those
 * values are saved to NBT and synced to clients together with the part state.
 */
package dev.cyrero.part;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNodeListener;
import appeng.api.parts.BusSupport;
import appeng.api.parts.IPartCollisionHelper;
import appeng.api.parts.IPartItem;
import appeng.api.util.AECableType;
import appeng.parts.AEBasePart;
import appeng.util.SettingsFrom;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.cyrero.client.IntegratedPartRenderer;
import dev.cyrero.network.ConnectorBridge;
import dev.cyrero.network.NetworkBridge;

import java.util.ArrayList;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.cyclops.integrateddynamics.api.block.IDynamicLight;
import org.cyclops.integrateddynamics.api.block.IDynamicRedstone;
import org.cyclops.integrateddynamics.api.evaluate.variable.ValueDeseralizationContext;
import org.cyclops.integrateddynamics.api.network.INetwork;
import org.cyclops.integrateddynamics.api.part.IPartState;
import org.cyclops.integrateddynamics.api.part.IPartType;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.api.part.PartTarget;
import org.cyclops.integrateddynamics.core.helper.NetworkHelpers;

public final class IntegratedPart extends AEBasePart implements IDynamicRedstone, IDynamicLight {
    private final IPartType partType;
    private IPartState state;
    /**
     * -1 means no redstone output. setRedstoneLevel keeps the value within -1 to 15.
     */
    private int redstone = -1;
    private boolean strong;
    private boolean redstoneInput;
    private int pulseValue;
    private int pulseTicks;
    private int light;

    public IntegratedPart(IPartItem<?> item, IPartType partType) {
        super(item);
        this.partType = partType;
        // Starts with the type's default state. setIdPartState, readFromNBT, readFromStream and
        // importSettings may replace it later.
        this.state = partType.constructDefaultState();
        getMainNode().setFlags(GridFlags.REQUIRE_CHANNEL).setIdlePowerUsage(1.0);
    }

    public IPartType getIdPartType() {
        return partType;
    }

    public IPartState getIdPartState() {
        return state;
    }

    /**
     * On the server, beforeStateChange runs while the old state is still in place, and
     * afterStateChange and stateChanged run after the swap. The client only stores the new state
     * and marks the host.
     */
    public void setIdPartState(IPartState state) {
        if (!isClientSide()) {
            ConnectorBridge.beforeStateChange(this);
        }
        this.state = state;
        markChanged();
        if (!isClientSide()) {
            ConnectorBridge.afterStateChange(this);
            NetworkBridge.stateChanged(this);
        }
    }

    /**
     * Does nothing when the part has no host yet.
     */
    public void markChanged() {
        if (getHost() != null) {
            getHost().markForSave();
            getHost().markForUpdate();
        }
    }

    public PartTarget target() {
        // Builds the target from the level, block position and side, using whatever state is
        // current at the time of the call.
        return partType.getTarget(PartPos.of(getLevel(), getBlockEntity().getBlockPos(), getSide()), state);
    }

    @Override
    public void addToWorld() {
        super.addToWorld();
        if (!isClientSide()) {
            // Bridge registration happens after the base class has added the part to the world.
            NetworkBridge.attach(this);
            ConnectorBridge.attach(this);
        }
    }

    @Override
    public void removeFromWorld() {
        if (!isClientSide()) {
            // Unregistration happens in reverse order, and before the base class removes the part.
            ConnectorBridge.detach(this);
            NetworkBridge.detach(this);
        }
        super.removeFromWorld();
    }

    @Override
    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
        super.onMainNodeStateChanged(reason);
        NetworkBridge.changed(this);
    }

    /**
     * Counts down a scheduled pulse. For example, with pulseTicks at 2 the output drops to 0 two
     * calls later, keeping the current strength. Each pending tick marks the host for saving, so
     * the countdown is persisted.
     */
    public void tickBeforeNetwork() {
        if (pulseTicks > 0) {
            getHost().markForSave();
            pulseTicks--;
            if (pulseTicks == 0) {
                setRedstoneLevel(0, strong);
            }
        }
    }

    public void tickState() {
        // The isDirtyAndReset and isUpdateAndReset calls clear their flags, so each flag leads to
        // at most one host request.
        if (state.isDirtyAndReset()) {
            getHost().markForSave();
        }
        if (state.isUpdateAndReset()) {
            getHost().markForUpdate();
        }
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        CompoundTag id = new CompoundTag();
        partType.toNBT(ValueDeseralizationContext.of(registries), id, state);
        // The state goes into its own subtag, while the signal fields are written directly into
        // the same top-level tag.
        data.put("integrateddynamics", id);
        writeSignals(data);
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        // When the key is missing, the current state is kept, which is the constructor's default
        // on first load.
        if (data.contains("integrateddynamics")) {
            state = partType.fromNBT(ValueDeseralizationContext.of(registries), data.getCompound("integrateddynamics"));
        }
        readSignals(data);
    }

    @Override
    public void writeToStream(RegistryFriendlyByteBuf data) {
        // Writes two NBT compounds, state and then signals. readFromStream reads them back in the
        // same order.
        super.writeToStream(data);
        CompoundTag id = new CompoundTag();
        partType.toNBT(ValueDeseralizationContext.of(data.registryAccess()), id, state);
        data.writeNbt(id);
        CompoundTag signals = new CompoundTag();
        writeSignals(signals);
        data.writeNbt(signals);
    }

    @Override
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        super.readFromStream(data);
        CompoundTag id = data.readNbt();
        // A null compound leaves the previous state in place. A null signals compound likewise
        // leaves the signal fields as they were.
        if (id != null) {
            state = partType.fromNBT(ValueDeseralizationContext.of(data.registryAccess()), id);
        }
        CompoundTag signals = data.readNbt();
        if (signals != null) {
            readSignals(signals);
        }
        return true;
    }

    @Override
    public void importSettings(SettingsFrom mode, DataComponentMap input, Player player) {
        super.importSettings(mode, input, player);
        // Only dismantle-item imports restore the state. A stack of this part's item is rebuilt
        // with the imported components, and the type derives a state from it.
        if (mode == SettingsFrom.DISMANTLE_ITEM) {
            ItemStack original = new ItemStack(getPartItem().asItem());
            original.applyComponents(input);
            setIdPartState(partType.getState(ValueDeseralizationContext.of(getLevel()), original));
        }
    }

    /**
     * Builds a second state by writing the live state to NBT and reading it back. The drop methods
     * below pass this copy instead of the live state.
     */
    private IPartState copyState() {
        ValueDeseralizationContext context = ValueDeseralizationContext.of(getLevel());
        CompoundTag serialized = new CompoundTag();
        partType.toNBT(context, serialized, state);
        return partType.fromNBT(context, serialized);
    }

    public void addPartDrop(List<ItemStack> drops, boolean wrenched) {
        IPartState copy = copyState();
        // The type's addDrops output goes to a throwaway list here. Only the item stack built from
        // the copy joins the caller's drops.
        partType.addDrops(target(), copy, new ArrayList<>(), false, wrenched);
        drops.add(partType.getItemStack(ValueDeseralizationContext.of(getLevel()), copy, wrenched));
    }

    @Override
    public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
        super.addAdditionalDrops(drops, wrenched);
        // Appends the base class drops, then the type's own drops computed against a fresh copy.
        partType.addDrops(target(), copyState(), drops, false, wrenched);
    }

    @Override
    public void clearContent() {
        super.clearContent();
        // Runs the type's addDrops with wrenched set to true against the live state, discarding
        // the produced stacks.
        partType.addDrops(target(), state, new ArrayList<>(), false, true);
    }

    public boolean onUseWithoutItem(Player player, Vec3 hit) {
        return activate(player, InteractionHand.MAIN_HAND, ItemStack.EMPTY, hit);
    }

    public boolean onUseItemOn(ItemStack stack, Player player, InteractionHand hand, Vec3 hit) {
        return activate(player, hand, stack, hit);
    }

    private boolean activate(Player player, InteractionHand hand, ItemStack stack, Vec3 hit) {
        BlockPos position = getBlockEntity().getBlockPos();
        // The hit arrives relative to the block and is turned into world coordinates by adding the
        // block's lower corner. For example, a hit at (0.5, 0.5, 0) on block (10, 64, -3) becomes
        // (10.5, 64.5, -3). The result is true when the type's interaction consumes the action.
        return partType.onPartActivated(state, position, getLevel(), player, hand, stack,
                new BlockHitResult(hit.add(Vec3.atLowerCornerOf(position)), getSide(), position, false))
                .consumesAction();
    }

    public void onNeighborChanged(BlockGetter level, BlockPos pos, BlockPos neighbor) {
        if (!isClientSide()) {
            // The network can be null, and the part network is then passed as null too. Only the
            // server notifies the type.
            INetwork network = NetworkBridge.networkFor(this);
            partType.onBlockNeighborChange(
                    network,
                    network == null ? null : NetworkHelpers.getPartNetworkChecked(network),
                    target(),
                    state,
                    level,
                    level.getBlockState(neighbor).getBlock(),
                    neighbor);
        }
    }

    public void onUpdateShape(Direction side) {
        if (getBlockEntity() != null && getLevel() != null) {
            // Converts the updated side into the neighbouring block position and reuses the
            // neighbour-change path.
            onNeighborChanged(getLevel(), getBlockEntity().getBlockPos(), getBlockEntity().getBlockPos().relative(side));
        }
    }

    public void getBoxes(IPartCollisionHelper helper) {
        // The shape always comes from the SOUTH-facing bounding box in block units (0 to 1). Each
        // coordinate is scaled by 16 for the collision helper, so 0.25 becomes 4.
        VoxelShape shape = partType.getPartRenderPosition().getBoundingBox(Direction.SOUTH, CollisionContext.empty());
        for (AABB box : shape.toAabbs()) {
            helper.addBox(
                    box.minX * 16.0,
                    box.minY * 16.0,
                    box.minZ * 16.0,
                    box.maxX * 16.0,
                    box.maxY * 16.0,
                    box.maxZ * 16.0);
        }
    }

    public float getCableConnectionLength(AECableType cableType) {
        // Scales the render depth factor by 16 and clamps negative results to 0.
        return Math.max(0.0f, partType.getPartRenderPosition().getDepthFactor() * 16.0f);
    }

    @Override
    public boolean isSolid() {
        return partType.isSolid(state);
    }

    @Override
    public boolean canBePlacedOn(BusSupport support) {
        return super.canBePlacedOn(support);
    }

    public boolean requireDynamicRender() {
        return true;
    }

    @OnlyIn(Dist.CLIENT)
    public void renderDynamic(float partialTicks, PoseStack matrixStack, MultiBufferSource buffer, int combinedLight,
            int combinedOverlay) {
        IntegratedPartRenderer.render(this, partialTicks, matrixStack, buffer, combinedLight, combinedOverlay);
    }

    @Override
    public boolean canConnectRedstone() {
        // Redstone can connect while the part emits a level of 0 or more, or while input is
        // allowed.
        return redstone >= 0 || redstoneInput;
    }

    @Override
    public int isProvidingStrongPower() {
        // Strong power is reported only with the strong flag set. Both power getters map the -1
        // "no output" value to 0.
        return strong ? Math.max(0, redstone) : 0;
    }

    @Override
    public int isProvidingWeakPower() {
        return Math.max(0, redstone);
    }

    @Override
    public int getRedstoneLevel() {
        return redstone;
    }

    @Override
    public boolean isDirect() {
        return strong;
    }

    @Override
    public boolean isAllowRedstoneInput() {
        return redstoneInput;
    }

    @Override
    public int getLastPulseValue() {
        return pulseValue;
    }

    @Override
    public int getScheduledPulseRemaining() {
        return pulseTicks;
    }

    @Override
    public int getLightLevel() {
        return light;
    }

    @Override
    public void setRedstoneLevel(int value, boolean strength) {
        // Clamps to the range -1 to 15, so 20 becomes 15 and -5 becomes -1. The host is marked and
        // neighbours are notified only when the level or the strength actually changes.
        int clamped = Math.max(-1, Math.min(15, value));
        if (redstone != clamped || strong != strength) {
            redstone = clamped;
            strong = strength;
            markChanged();
            if (getHost() != null) {
                getHost().notifyNeighbors();
            }
        }
    }

    @Override
    public void setAllowRedstoneInput(boolean allow) {
        redstoneInput = allow;
        markChanged();
    }

    @Override
    public void setLastPulseValue(int value) {
        pulseValue = value;
        markChanged();
    }

    @Override
    public void setScheduledPulseRemaining(int amount) {
        // Negative amounts are stored as 0, which stops any pending pulse.
        pulseTicks = Math.max(0, amount);
        markChanged();
    }

    @Override
    public void setLightLevel(int value) {
        // Clamps to 0 to 15 and marks the host only when the level changes.
        int clamped = Math.max(0, Math.min(15, value));
        if (light != clamped) {
            light = clamped;
            markChanged();
        }
    }

    private void writeSignals(CompoundTag data) {
        data.putInt("redstone", redstone);
        data.putBoolean("strong", strong);
        data.putBoolean("redstoneInput", redstoneInput);
        data.putInt("pulseValue", pulseValue);
        data.putInt("pulseTicks", pulseTicks);
        data.putInt("light", light);
    }

    private void readSignals(CompoundTag data) {
        // A missing redstone key restores -1, meaning no output. The other fields fall back to 0
        // or false when their keys are absent.
        redstone = data.contains("redstone") ? data.getInt("redstone") : -1;
        strong = data.getBoolean("strong");
        redstoneInput = data.getBoolean("redstoneInput");
        pulseValue = data.getInt("pulseValue");
        pulseTicks = data.getInt("pulseTicks");
        light = data.getInt("light");
    }
}
