package obvatia.spring;

/** Marks a bean whose fields {@link ABSInjectionPostProcessor} fills by type. */
public interface IABSInjectable {
}
