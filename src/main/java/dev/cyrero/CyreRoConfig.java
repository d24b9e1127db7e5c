/*
 * Builds the common config spec, which holds one boolean, joinMeNetworks, defaulting to true;
 * CyreRo registers SPEC when the mod is constructed.
 */
package dev.cyrero;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class CyreRoConfig {
	public static final ModConfigSpec SPEC;
	public static final ModConfigSpec.BooleanValue JOIN_ME_NETWORKS;

	static {
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
		JOIN_ME_NETWORKS = builder
				.comment(
						"Join ME networks through linked Integrated Dynamics mono/omnidirectional connectors.",
						"AE2 power, controller and channel rules still apply. Disabling this keeps ME grids separate",
						"while linked Integrated Dynamics parts continue sharing their logical network.")
				.define("joinMeNetworks", true);
		// The spec is built only after every value is defined, so JOIN_ME_NETWORKS is part of
		// SPEC.
		SPEC = builder.build();
	}

	private CyreRoConfig() {
	}
}
