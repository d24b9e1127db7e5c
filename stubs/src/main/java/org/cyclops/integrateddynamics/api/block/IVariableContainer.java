// Stand-in for Integrated Dynamics' IVariableContainer.
package org.cyclops.integrateddynamics.api.block;

public interface IVariableContainer {
}
