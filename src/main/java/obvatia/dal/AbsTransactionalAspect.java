/*
 * Wraps every call to a method annotated with AbsTransactional, or to methods of a class annotated
 * with it, in a transaction from Spring's PlatformTransactionManager. The settings are looked up
 * on each call. The transaction is then begun and the call proceeds, and the outcome is decided
 * from the transaction status and doCommit.
 */
package obvatia.dal;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Applies {@link AbsTransactional}: the method's annotation wins over its class's. A transaction
 * opened by the call is committed when doCommit is true and rolled back otherwise; a call that joins
 * an open transaction leaves the outcome to its opener. An exception rolls back.
 */
@Aspect
@Component
public class AbsTransactionalAspect {
    private final PlatformTransactionManager transactionManager;

    public AbsTransactionalAspect(PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    @Around("@within(obvatia.dal.AbsTransactional) || @annotation(obvatia.dal.AbsTransactional)")
    public Object applyTransaction(ProceedingJoinPoint joinPoint) throws Throwable {
        // Resolves an interface or proxy method to the target class's own method, so an annotation
        // placed on the implementation is found.
        Method method = AopUtils.getMostSpecificMethod(((MethodSignature) joinPoint.getSignature()).getMethod(),
                joinPoint.getTarget().getClass());
        AbsTransactional settings = AnnotatedElementUtils.findMergedAnnotation(method, AbsTransactional.class);
        if (settings == null) {
            settings = AnnotatedElementUtils.findMergedAnnotation(joinPoint.getTarget().getClass(), AbsTransactional.class);
        }

        // REQUIRES_NEW suspends any open transaction, so its status is always new: with the
        // default doCommit false, its work is rolled back even inside a caller's transaction.
        // REQUIRED with no open transaction behaves the same way, so writes are kept only with
        // doCommit true or inside a caller's transaction.
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition(
                settings.propagation() == AbsPropagation.REQUIRES_NEW
                        ? TransactionDefinition.PROPAGATION_REQUIRES_NEW
                        : TransactionDefinition.PROPAGATION_REQUIRED);
        TransactionStatus status = transactionManager.getTransaction(definition);
        Object result;
        try {
            result = joinPoint.proceed();
        } catch (Throwable e) {
            // Throwable includes errors. For a joined transaction Spring marks the caller's
            // transaction rollback-only here, so the opener can no longer commit: its commit rolls
            // back and throws UnexpectedRollbackException.
            transactionManager.rollback(status);
            throw e;
        }
        if (status.isNewTransaction() && !settings.doCommit()) {
            transactionManager.rollback(status);
        } else {
            transactionManager.commit(status);
        }
        return result;
    }
}
