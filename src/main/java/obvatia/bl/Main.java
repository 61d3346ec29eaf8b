/*
 * Boots Spring over the obvatia packages and keeps the application context in a static field, so
 * that code outside Spring can fetch beans through getBean.
 */
package obvatia.bl;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@SpringBootApplication(scanBasePackages = "obvatia")
public class Main implements ApplicationContextAware {
    /**
     * Set by Spring through setApplicationContext; getBean throws a NullPointerException if it is
     * called before that.
     */
    private static ApplicationContext context;

    public static void main(String[] args) {
        SpringApplication.run(Main.class, args);
    }

    public static <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }
}
