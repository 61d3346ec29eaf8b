/*
 * Logs server exceptions at error level with their stack trace through SLF4J; it has only static
 * methods and cannot be instantiated.
 */
package obvatia.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExceptionHandlerServer {
    private static final Logger LOG = LoggerFactory.getLogger(ExceptionHandlerServer.class);

    private ExceptionHandlerServer() {
    }

    public static void handle(Exception e, String title, String message, boolean flag1, boolean flag2) {
        // Three placeholders take title, message and the exception text; SLF4J treats the extra
        // trailing exception as the throwable, so the stack trace is logged too.
        LOG.error("{} {} {}", title, message, e.getMessage(), e);
    }

    public static void handleWithLogOnly(Exception e, String message) {
        LOG.error(message, e);
    }
}
