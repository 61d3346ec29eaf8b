package obvatia.dal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Runs the method in a database transaction, see {@link AbsTransactionalAspect}. */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AbsTransactional {
    // Defaults to false, so a transaction this call opens is rolled back even on success.
    boolean doCommit() default false;

    AbsPropagation propagation() default AbsPropagation.REQUIRED;
}
