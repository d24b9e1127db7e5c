// Stand-in for Integrated Dynamics' ValueDeseralizationContext.
package org.cyclops.integrateddynamics.api.evaluate.variable;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.Level;

public record ValueDeseralizationContext(HolderLookup.Provider holderLookupProvider) {
	public static ValueDeseralizationContext of(HolderLookup.Provider provider) {
		return new ValueDeseralizationContext(provider);
	}

	public static ValueDeseralizationContext of(Level level) {
		return new ValueDeseralizationContext(level.registryAccess());
	}
}
