// Stand-in for Common Capabilities' IngredientComponent, with its item and fluid components. Match
// flags, as Common Capabilities has them: 1 the item or fluid, 2 its components, 4 its quantity,
// which is the primary quantifier.
package org.cyclops.commoncapabilities.api.ingredient;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.ToLongFunction;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public final class IngredientComponent<T, M> {
	public static final IngredientComponent<ItemStack, Integer> ITEMSTACK = new IngredientComponent<>(
			new Matcher<>(ItemStack.EMPTY, ItemStack::getItem, ItemStack::getComponents, ItemStack::getCount,
					(stack, quantity) -> stack.copyWithCount(quantity)));
	public static final IngredientComponent<FluidStack, Integer> FLUIDSTACK = new IngredientComponent<>(
			new Matcher<>(FluidStack.EMPTY, FluidStack::getFluid, FluidStack::getComponents, FluidStack::getAmount,
					(stack, quantity) -> stack.copyWithAmount(quantity)));

	private final IIngredientMatcher<T, M> matcher;
	private final IngredientComponentCategoryType<T, M, ?> primaryQuantifier;

	@SuppressWarnings("unchecked")
	private IngredientComponent(IIngredientMatcher<T, M> matcher) {
		this.matcher = matcher;
		this.primaryQuantifier = new IngredientComponentCategoryType<>((M) Integer.valueOf(Matcher.QUANTITY));
	}

	public IIngredientMatcher<T, M> getMatcher() {
		return matcher;
	}

	public IngredientComponentCategoryType<T, M, ?> getPrimaryQuantifier() {
		return primaryQuantifier;
	}

	private record Matcher<T>(T empty, Function<T, Object> kind, Function<T, Object> components,
			ToLongFunction<T> quantity, BiFunction<T, Integer, T> withQuantity) implements IIngredientMatcher<T, Integer> {
		static final int KIND = 1;
		static final int COMPONENTS = 2;
		static final int QUANTITY = 4;

		@Override
		public T getEmptyInstance() {
			return empty;
		}

		@Override
		public boolean isEmpty(T instance) {
			// Emptiness here rests on the quantity alone, unlike the item and fluid matchers of
			// Common Capabilities, which ask the stack's own isEmpty, so that a stack of air, or
			// of the empty fluid, counts as empty there whatever its count.
			return quantity.applyAsLong(instance) <= 0;
		}

		@Override
		public Integer getExactMatchCondition() {
			return KIND | COMPONENTS | QUANTITY;
		}

		@Override
		public Integer getExactMatchNoQuantityCondition() {
			return KIND | COMPONENTS;
		}

		@Override
		public boolean matches(T a, T b, Integer condition) {
			return ((condition & KIND) == 0 || Objects.equals(kind.apply(a), kind.apply(b)))
					&& ((condition & COMPONENTS) == 0 || Objects.equals(components.apply(a), components.apply(b)))
					&& ((condition & QUANTITY) == 0 || quantity.applyAsLong(a) == quantity.applyAsLong(b));
		}

		@Override
		public long getQuantity(T instance) {
			return quantity.applyAsLong(instance);
		}

		@Override
		public T withQuantity(T instance, long newQuantity) {
			return withQuantity.apply(instance, (int) Math.min(Integer.MAX_VALUE, newQuantity));
		}

		@Override
		public boolean hasCondition(Integer condition, Integer searched) {
			return (condition & searched) == searched;
		}

		@Override
		public Integer withoutCondition(Integer condition, Integer removed) {
			return condition & ~removed;
		}
	}
}
