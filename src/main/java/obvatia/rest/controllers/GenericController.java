package obvatia.rest.controllers;

import obvatia.spring.IABSInjectable;

/** A REST controller; its collaborators are filled in by type like every injectable bean. */
public interface GenericController extends IABSInjectable {
}
