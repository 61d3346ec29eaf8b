/*
 * Two enum constants, UNFCUSTOM and AMMCUSTOM, with their ordinals set by declaration order.
 */
package obvatia.bl;

public enum ABSModules {
    UNFCUSTOM,
    AMMCUSTOM
}
