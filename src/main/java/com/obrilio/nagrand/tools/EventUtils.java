package com.obrilio.nagrand.tools;

/**
 * EventAlloc工具
 */
public class EventUtils {

    /**
     * JNI name of a class, e.g. java/lang/Integer for Integer.class.
     */
    public static String getJNIClazzName(Class<?> clazz) {
        return clazz.getName().replace('.', '/');
    }
}
