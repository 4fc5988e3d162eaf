/*
 * A marker interface with no methods; implementing it adds no behaviour.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers;

public interface OnClickContainerModelListener {
}
