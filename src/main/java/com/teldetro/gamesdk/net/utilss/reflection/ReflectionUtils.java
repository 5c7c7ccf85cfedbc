package com.teldetro.gamesdk.net.utilss.reflection;

import java.lang.reflect.Type;

/**
 * The type handed to JsonUtility for a bean class.
 */
public class ReflectionUtils {

    public static Type discoverType(Class<?> c) {
        return c;
    }
}
