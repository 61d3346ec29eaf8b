package obvatia.spring;

/**
 * Marks a bean whose plain private fields are filled by type with the context's beans, see
 * {@link ABSInjectionPostProcessor}.
 */
public interface IABSInjectable {
}
