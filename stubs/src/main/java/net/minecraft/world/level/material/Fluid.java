// Stand-in for Minecraft's Fluid: a named fluid.
package net.minecraft.world.level.material;

public class Fluid {
	private final String id;

	public Fluid(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
