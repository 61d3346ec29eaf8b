package obvatia.rest.client.mappers;

/**
 * Options passed to the mappers' list conversions; NO_ACTION is the only value.
 */
public enum LoadActions {
    NO_ACTION
}
