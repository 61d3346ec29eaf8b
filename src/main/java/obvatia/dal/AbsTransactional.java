package obvatia.dal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runs the method in a database transaction. A transaction the call opened is committed only when
 * {@link #doCommit()} is true; otherwise it is rolled back. See {@link AbsTransactionalAspect}.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AbsTransactional {
    boolean doCommit() default false;

    AbsPropagation propagation() default AbsPropagation.REQUIRED;
}
