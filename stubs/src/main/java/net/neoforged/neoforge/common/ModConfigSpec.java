// Stand-in for NeoForge's ModConfigSpec: values held in memory, as a player sets them; no file is
// written, so comments are not kept.
package net.neoforged.neoforge.common;

import java.util.Map;
import java.util.TreeMap;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
	private final Map<String, BooleanValue> values = new TreeMap<>();

	public BooleanValue get(String path) {
		return values.get(path);
	}

	public static class Builder {
		private final ModConfigSpec spec = new ModConfigSpec();

		public Builder comment(String... lines) {
			return this;
		}

		public BooleanValue define(String path, boolean defaultValue) {
			BooleanValue value = new BooleanValue(defaultValue);
			spec.values.put(path, value);
			return value;
		}

		public ModConfigSpec build() {
			return spec;
		}
	}

	public static class BooleanValue {
		private Boolean value;

		BooleanValue(boolean defaultValue) {
			this.value = defaultValue;
		}

		public Boolean get() {
			return value;
		}

		public void set(Boolean value) {
			this.value = value;
		}
	}
}
