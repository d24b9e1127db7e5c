// Stand-in for FML's ModLoader: posts a mod bus event to every mod's bus, in mod order.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class ModLoader {
	private static final List<ModContainer> MODS = new ArrayList<>();

	private ModLoader() {
	}

	static void add(ModContainer mod) {
		MODS.add(mod);
	}

	public static <T extends Event & IModBusEvent> T postEvent(T event) {
		for (ModContainer mod : MODS) {
			mod.getEventBus().post(event);
		}
		return event;
	}
}
