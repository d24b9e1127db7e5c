// Stand-in for AE2's AEFluidKey: a fluid with its components.
package appeng.api.stacks;

import java.util.Objects;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class AEFluidKey extends AEKey {
	private final Fluid fluid;
	private final DataComponentMap components = new DataComponentMap();

	private AEFluidKey(FluidStack stack) {
		this.fluid = stack.getFluid();
		this.components.setAll(stack.getComponents());
	}

	public static AEFluidKey of(FluidStack stack) {
		return stack.isEmpty() ? null : new AEFluidKey(stack);
	}

	public FluidStack toStack(int amount) {
		FluidStack stack = new FluidStack(fluid, amount);
		stack.getComponents().setAll(components);
		return stack;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AEFluidKey key && key.fluid == fluid && key.components.equals(components);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fluid, components);
	}

	@Override
	public String toString() {
		return fluid.toString();
	}
}
