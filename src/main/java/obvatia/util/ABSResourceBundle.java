/*
 * Thin wrapper around a Java ResourceBundle; getBundle uses the default locale, and both lookups
 * throw MissingResourceException when the bundle or key is missing.
 */
package obvatia.util;

import java.util.ResourceBundle;

public final class ABSResourceBundle {
    private final ResourceBundle bundle;

    private ABSResourceBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public static ABSResourceBundle getBundle(String name) {
        return new ABSResourceBundle(ResourceBundle.getBundle(name));
    }

    public String getString(String key) {
        return bundle.getString(key);
    }
}
