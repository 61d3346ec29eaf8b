/*
 * Marker for controllers; extending IABSInjectable makes ABSInjectionPostProcessor fill their
 * fields by type.
 */
package obvatia.rest.controllers;

import obvatia.spring.IABSInjectable;

public interface GenericController extends IABSInjectable {
}
