/*
 * The two propagation modes AbsTransactionalAspect maps to Spring's transaction propagation.
 */
package obvatia.dal;

public enum AbsPropagation {
    REQUIRED,
    REQUIRES_NEW
}
