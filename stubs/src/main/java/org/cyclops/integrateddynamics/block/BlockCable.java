// Stand-in for Integrated Dynamics' cable block: its model property.
package org.cyclops.integrateddynamics.block;

import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.cyclops.integrateddynamics.api.part.IPartContainer;

public class BlockCable {
	public static final ModelProperty<IPartContainer> PARTCONTAINER = new ModelProperty<>();
}
