/*
 * Base for mappers between server objects (P) and client resources (R): subclasses supply the
 * single-object conversions, and the public methods add null handling and list conversion around
 * them. Being IABSInjectable, subclasses get their fields filled by ABSInjectionPostProcessor.
 */
package obvatia.rest.client.mappers;

import obvatia.spring.IABSInjectable;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class GenericMapper<P, R> implements IABSInjectable {
    /**
     * Called only with a non-null argument; the public wrappers turn null into null before getting
     * here.
     */
    protected abstract R toResource(P po);

    protected abstract P toPersistentObject(R resource);

    public R getResourceFromPO(P po) {
        return po == null ? null : toResource(po);
    }

    public P getPOFromResource(R resource) {
        return resource == null ? null : toPersistentObject(resource);
    }

    public List<P> getPersistentObjectsFromResources(List<R> resources, LoadActions loadActions) {
        // A null list gives a new empty list, never null; each element goes through
        // getPOFromResource, so a null element stays null. The result is always a new ArrayList
        // the caller may change.
        return resources == null ? new ArrayList<>()
                : resources.stream().map(this::getPOFromResource).collect(Collectors.toCollection(ArrayList::new));
    }

    public List<R> getResourcesFromPersistentObjects(List<P> persistentObjects) {
        // Same rules as the reverse direction: a null list gives an empty one, and null elements
        // stay null.
        return persistentObjects == null ? new ArrayList<>()
                : persistentObjects.stream().map(this::getResourceFromPO).collect(Collectors.toCollection(ArrayList::new));
    }

    public List<R> getResourcesFromPersistentObjects(List<P> persistentObjects, LoadActions loadActions) {
        return getResourcesFromPersistentObjects(persistentObjects);
    }

    /** The ID of a reference, 0 for none. */
    protected static long idOf(obvatia.bl.PersistentObject po) {
        return po == null ? 0 : po.getID();
    }
}
