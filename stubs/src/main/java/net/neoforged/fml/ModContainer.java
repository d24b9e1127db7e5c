// Stand-in for FML's ModContainer: a mod's own mod bus and its registered configs. Each
// container joins the loader's list in the order the mods load.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;

public class ModContainer {
	private final IEventBus eventBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
	private final Map<ModConfig.Type, IConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

	public ModContainer(String modId) {
		ModLoader.add(this);
	}

	public IEventBus getEventBus() {
		return eventBus;
	}

	public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
		configs.put(type, spec);
	}

	public IConfigSpec getConfig(ModConfig.Type type) {
		return configs.get(type);
	}
}
