// Stand-in for AE2's part item: makes its part, and places it when used on a bus.
package appeng.items.parts;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import appeng.api.parts.PartHelper;

import java.util.function.Function;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public class PartItem<T extends IPart> extends Item implements IPartItem<T> {
	private final Class<T> partClass;
	private final Function<IPartItem<T>, T> factory;

	/**
	 * Takes an id, which goes to Item, where AE2's PartItem takes item properties.
	 */
	public PartItem(String id, Class<T> partClass, Function<IPartItem<T>, T> factory) {
		super(id);
		this.partClass = partClass;
		this.factory = factory;
	}

	@Override
	public Class<T> getPartClass() {
		return partClass;
	}

	@Override
	public T createPart() {
		return factory.apply(this);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		return PartHelper.usePartItem(context);
	}
}
