/*
 * Exposes the ME inventory as an Integrated Dynamics ingredient network for one ingredient type,
 * with item and fluid subclasses that supply a codec and a rate limit. Each request for a channel,
 * a slotted storage or an index builds a fresh ME-backed view over the shared access. Every
 * position query collapses to the anchor given by the supplier, or to nothing when it gives null.
 * Storage lookups at the anchor go to channel 0, and other positions fall back to the inherited
 * behaviour.
 */
package dev.cyrero.storage;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import org.cyclops.commoncapabilities.api.ingredient.storage.IIngredientComponentStorage;
import org.cyclops.commoncapabilities.api.ingredient.storage.IIngredientComponentStorageSlotted;
import org.cyclops.integrateddynamics.api.ingredient.IIngredientPositionsIndex;
import org.cyclops.integrateddynamics.api.network.INetworkIngredientsChannel;
import org.cyclops.integrateddynamics.api.part.PartPos;
import org.cyclops.integrateddynamics.core.network.PositionedAddonsNetworkIngredients;
import org.cyclops.integratedtunnels.GeneralConfig;
import org.cyclops.integratedtunnels.api.network.IFluidNetwork;
import org.cyclops.integratedtunnels.api.network.IItemNetwork;

abstract class MeIngredientNetwork<T> extends PositionedAddonsNetworkIngredients<T, Integer> {

    final MeIngredientCodec<T> codec;
    final MeStorageAccess access;
    final Supplier<PartPos> anchorSupplier;

    MeIngredientNetwork(MeIngredientCodec<T> codec, MeStorageAccess access, Supplier<PartPos> anchorSupplier) {
        super(codec.component());
        this.codec = codec;
        this.access = access;
        this.anchorSupplier = anchorSupplier;
    }

    @Override
    public INetworkIngredientsChannel<T, Integer> getChannel(int channel) {
        // A new view on each call, so each caller gets its own slot snapshot.
        return new MeIngredientChannel<>(this, channel);
    }

    @Override
    public IIngredientComponentStorageSlotted<T, Integer> getChannelSlotted(int channel) {
        return new MeIngredientChannel<>(this, channel);
    }

    @Override
    public IIngredientPositionsIndex<T, Integer> getChannelIndex(int channel) {
        // The channel number is ignored; the index always reads channel 0.
        return new MeIngredientIndex<>(this);
    }

    @Override
    public Collection<PartPos> getPositions(int channel) {
        var anchor = anchorSupplier.get();
        return anchor == null ? List.of() : List.of(anchor);
    }

    @Override
    public Iterable<PartPos> getPositions() {
        return getPositions(0);
    }

    @Override
    public boolean hasPositions() {
        return anchorSupplier.get() != null;
    }

    @Override
    public int[] getChannels() {
        // Channel 0 always comes first, followed by the inherited channels without duplicates; if
        // the parent reports [2, 0] the result is [0, 2], and an empty list gives [0].
        return IntStream.concat(IntStream.of(0), IntStream.of(super.getChannels())).distinct().toArray();
    }

    @Override
    public IIngredientComponentStorage<T, Integer> getPositionedStorage(PartPos pos) {
        // A null anchor never equals pos, so every lookup then goes to the parent.
        if (pos.equals(anchorSupplier.get())) {
            return getChannel(0);
        }
        return super.getPositionedStorage(pos);
    }

    static final class Items extends MeIngredientNetwork<ItemStack> implements IItemNetwork {
        Items(MeStorageAccess access, Supplier<PartPos> anchorSupplier) {
            super(MeIngredientCodec.items(), access, anchorSupplier);
        }

        @Override
        public long getRateLimit() {
            // Items move at most 64 per operation; this becomes the cap that the channel's limit
            // applies.
            return 64;
        }
    }

    static final class Fluids extends MeIngredientNetwork<FluidStack> implements IFluidNetwork {
        Fluids(MeStorageAccess access, Supplier<PartPos> anchorSupplier) {
            super(MeIngredientCodec.fluids(), access, anchorSupplier);
        }

        @Override
        public long getRateLimit() {
            // Fluids use the configured tunnel fluid rate limit instead.
            return GeneralConfig.fluidRateLimit;
        }
    }
}
