// Stand-in for NeoForge's FluidStack: a fluid, an amount in mB and data components.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.level.material.Fluid;

public final class FluidStack {
	public static final FluidStack EMPTY = new FluidStack(null, 0);
	private final Fluid fluid;
	private final int amount;
	private final DataComponentMap components = new DataComponentMap();

	public FluidStack(Fluid fluid, int amount) {
		this.fluid = fluid;
		this.amount = amount;
	}

	/**
	 * For an empty stack this stub returns the stored fluid, which is null for EMPTY, unlike
	 * NeoForge, whose getFluid gives the empty fluid whenever the stack is empty.
	 */
	public Fluid getFluid() {
		return fluid;
	}

	public int getAmount() {
		return isEmpty() ? 0 : amount;
	}

	public boolean isEmpty() {
		return fluid == null || amount <= 0;
	}

	public DataComponentMap getComponents() {
		return components;
	}

	public FluidStack copyWithAmount(int amount) {
		FluidStack copy = new FluidStack(fluid, amount);
		copy.components.setAll(components);
		return amount <= 0 ? EMPTY : copy;
	}

	@Override
	public String toString() {
		return getAmount() + " mB " + fluid;
	}
}
