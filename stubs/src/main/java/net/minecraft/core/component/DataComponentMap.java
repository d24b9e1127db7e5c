// Stand-in for Minecraft's data components of an item stack: values by name.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys are plain names and the map can be changed. Minecraft keys components by DataComponentType,
 * and this type itself is read-only there.
 */
public final class DataComponentMap {
	private final Map<String, Object> values = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	public <T> T get(String name) {
		return (T) values.get(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public void setAll(DataComponentMap other) {
		values.putAll(other.values);
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof DataComponentMap map && map.values.equals(values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}
}
