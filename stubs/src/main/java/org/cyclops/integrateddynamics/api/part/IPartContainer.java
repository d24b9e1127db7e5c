// Stand-in for Integrated Dynamics' IPartContainer: the parts on the sides of a block.
package org.cyclops.integrateddynamics.api.part;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.cyclops.cyclopscore.datastructure.DimPos;
import org.cyclops.integrateddynamics.api.PartStateException;
import org.cyclops.integrateddynamics.api.network.INetwork;
import org.cyclops.integrateddynamics.api.network.IPartNetwork;

public interface IPartContainer extends INBTSerializable<CompoundTag> {
	DimPos getPosition();

	void update();

	Map<Direction, IPartType<?, ?>> getParts();

	boolean hasParts();

	<P extends IPartType<P, S>, S extends IPartState<P>> void setPart(Direction side, IPartType<P, S> part, IPartState<P> partState);

	<P extends IPartType<P, S>, S extends IPartState<P>> boolean canAddPart(Direction side, IPartType<P, S> part);

	IPartType getPart(Direction side);

	boolean hasPart(Direction side);

	IPartType removePart(Direction side, Player player, boolean dropMainElement, boolean saveState);

	void setPartState(Direction side, IPartState partState) throws PartStateException;

	IPartState getPartState(Direction side) throws PartStateException;

	Direction getWatchingSide(Level level, BlockPos pos, Player player);

	<T> Optional<T> getCapability(PartCapability<T> capability, INetwork network, IPartNetwork partNetwork, PartTarget target);
}
