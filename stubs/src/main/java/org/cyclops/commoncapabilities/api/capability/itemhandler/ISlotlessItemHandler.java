// Stand-in for Common Capabilities' ISlotlessItemHandler.
package org.cyclops.commoncapabilities.api.capability.itemhandler;

public interface ISlotlessItemHandler {
}
