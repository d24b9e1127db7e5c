// Stand-in for Integrated Dynamics' prioritized part position.
package org.cyclops.integrateddynamics.api.part;

public record PrioritizedPartPos(PartPos partPos, int priority) {
}
