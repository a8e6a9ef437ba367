/*
 * Converts between JSON and objects through one shared Gson instance, and flattens an object's
 * instance fields into a name-to-value map by reflection.
 */
package com.syrovio.framework.utils;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtils {

    /**
     * Gson instances are thread-safe, so this one instance serves every call.
     */
    private static final Gson GSON = new Gson();

    public static Object toObj(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Every instance field of the object and its superclasses, by field name.
     */
    public static Map<String, Object> toMap(Object obj) {
        Map<String, Object> map = new HashMap<>();
        // Walks from the runtime class up to, but not including, Object; a superclass is visited
        // after its subclass, so a field name declared in both ends up holding the superclass's
        // value.
        for (Class<?> clz = obj.getClass(); clz != null && clz != Object.class; clz = clz.getSuperclass()) {
            for (Field field : clz.getDeclaredFields()) {
                // Static fields and synthetic ones, such as the hidden outer-instance reference of
                // an inner class, are left out of the map.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                // Lets private and protected fields be read as well.
                field.setAccessible(true);
                try {
                    map.put(field.getName(), field.get(obj));
                } catch (IllegalAccessException e) {
                    // Rethrown unchecked so toMap needs no throws clause.
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }
}
