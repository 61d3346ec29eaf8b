package obvatia.rest.client.mappers;

/** What a mapper loads beside the object it maps. */
public enum LoadActions {
    NO_ACTION
}
