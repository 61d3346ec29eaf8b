/*
 * Fills the dependency fields of IABSInjectable beans after Spring builds them: for each
 * non-static, non-primitive field it asks the bean factory for beans of the field's type and sets
 * the field only when exactly one matches. It runs before initialization callbacks, so init
 * methods already see the fields set.
 */
package obvatia.spring;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/** Sets every empty field of an {@link IABSInjectable} bean whose type is exactly one bean. */
@Component
public class ABSInjectionPostProcessor implements BeanPostProcessor, BeanFactoryAware {
    private ListableBeanFactory beanFactory;

    @Override
    public void setBeanFactory(BeanFactory beanFactory) {
        // The cast requires the factory to be a ListableBeanFactory, since inject looks up bean
        // names by type.
        this.beanFactory = (ListableBeanFactory) beanFactory;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        if (bean instanceof IABSInjectable) {
            // doWithFields also walks the superclasses, so fields declared in a parent class are
            // covered too.
            ReflectionUtils.doWithFields(bean.getClass(), field -> inject(bean, field),
                    field -> !Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive());
        }
        return bean;
    }

    private void inject(Object bean, Field field) throws IllegalAccessException {
        // Zero or several matches leave the field as it is; e.g. PackingNoteMapper's
        // packingNoteLineMapper is set when the PackingNoteLineMapper component is the one bean of
        // that type.
        String[] names = beanFactory.getBeanNamesForType(field.getType());
        ReflectionUtils.makeAccessible(field);
        // makeAccessible above lets private fields be read and written; a field that already holds
        // a value is left alone.
        if (names.length == 1 && field.get(bean) == null) {
            field.set(bean, beanFactory.getBean(names[0]));
        }
    }
}
