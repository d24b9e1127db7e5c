// Stand-in for NeoForge's ModelData: properties handed to a block model.
package net.neoforged.neoforge.client.model.data;

import java.util.HashMap;
import java.util.Map;

public final class ModelData {
	private final Map<ModelProperty<?>, Object> values;

	private ModelData(Map<ModelProperty<?>, Object> values) {
		this.values = values;
	}

	public static Builder builder() {
		return new Builder();
	}

	@SuppressWarnings("unchecked")
	public <T> T get(ModelProperty<T> property) {
		return (T) values.get(property);
	}

	public static final class Builder {
		private final Map<ModelProperty<?>, Object> values = new HashMap<>();

		public <T> Builder with(ModelProperty<T> property, T value) {
			values.put(property, value);
			return this;
		}

		public ModelData build() {
			return new ModelData(Map.copyOf(values));
		}
	}
}
