/*
 * Bundles, for one ingredient type, its Integrated Dynamics component, the conversions between
 * instances and ME keys, and a filter for which keys belong to that type. The items and fluids
 * factories build the two variants, and instance turns a key and a long amount into a stack.
 */
package dev.cyrero.storage;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import org.cyclops.commoncapabilities.api.ingredient.IngredientComponent;

record MeIngredientCodec<T>(
        IngredientComponent<T, Integer> component,
        Function<T, AEKey> toKey,
        BiFunction<AEKey, Integer, T> fromKey,
        Predicate<AEKey> accepts) {

    static MeIngredientCodec<ItemStack> items() {
        return new MeIngredientCodec<>(
                IngredientComponent.ITEMSTACK,
                AEItemKey::of,
                (key, amount) -> ((AEItemKey) key).toStack(amount),
                key -> key instanceof AEItemKey);
    }

    static MeIngredientCodec<FluidStack> fluids() {
        return new MeIngredientCodec<>(
                IngredientComponent.FLUIDSTACK,
                AEFluidKey::of,
                (key, amount) -> ((AEFluidKey) key).toStack(amount),
                key -> key instanceof AEFluidKey);
    }

    T instance(AEKey key, long amount) {
        // Zero or negative amounts give the component's empty instance instead of a stack.
        if (amount <= 0) {
            return component.getMatcher().getEmptyInstance();
        }
        // Stacks take an int amount, so larger amounts are clamped; 3,000,000,000 becomes
        // Integer.MAX_VALUE.
        return fromKey.apply(key, (int) Math.min(Integer.MAX_VALUE, amount));
    }
}
