// Stand-in for FML's IModBusEvent marker: a mod bus refuses other events.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
