// Stand-in for Integrated Dynamics' IValueInterface.
package org.cyclops.integrateddynamics.api.evaluate;

public interface IValueInterface {
}
