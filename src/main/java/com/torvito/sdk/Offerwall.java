package com.torvito.sdk;

/**
 * Holds the activity that the screenshot check opens after a successful screenshot; the host app
 * registers it.
 */
public class Offerwall {
    private static Class<?> childClass;

    public static void setChildClass(Class<?> childClass) {
        Offerwall.childClass = childClass;
    }

    public static Class<?> getChildClass() {
        return childClass;
    }
}
