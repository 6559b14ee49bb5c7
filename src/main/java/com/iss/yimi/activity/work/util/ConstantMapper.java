package com.iss.yimi.activity.work.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConstantMapper {
    /**
     * Name of the mapped class name
     */
    private final String className;
    /**
     * Map of constant name-&gt;value
     */
    private final Map<String, Object> values = new HashMap<String, Object>();
    /**
     * A class is scanned once, on the first call to of, and the same mapper is reused after that.
     */
    private static Map<Class, ConstantMapper> instances = new HashMap<Class, ConstantMapper>();

    /**
     * Create a new mapper from constant name to value for all public static
     * final fields in the given class
     * 
     * @param classType
     *            the class to map
     */
    public ConstantMapper(final Class classType) {
        className = classType.getName();
        // getFields returns only public fields, including inherited ones. The static final ones
        // are kept and read with a null receiver.
        Field[] fields = classType.getFields();
        for (Field f : fields) {
            if (isConstantField(f)) {
                String key = f.getName();
                try {
                    Object value = f.get(null);
                    // Names are upper-cased with a fixed locale, so lookups ignore case and don't
                    // change with the device language.
                    values.put(key.toUpperCase(Locale.ENGLISH), value);
                } catch (IllegalAccessException e) {
                    // swallow - we only use public fields
                }
            }
        }
    }

    /**
     * Return cached instance of ConstantMapper
     */
    public static ConstantMapper of(Class classObj) {
        if (!instances.containsKey(classObj)) {
            instances.put(classObj, new ConstantMapper(classObj));
        }
        return instances.get(classObj);
    }

    /**
     * Is the given field public static final?
     *
     * @param field the field
     * @return true if it's a constant
     */
    public static boolean isConstantField(final Field field) {
        final int modifiers = field.getModifiers();
        return Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers);
    }

    /**
     * Return the fully qualified name of the mapped class
     *
     * @return the class name
     */
    public final String getClassName() {
        return className;
    }

    /**
     * Return the number of constants defined in the mapper
     *
     * @return the number of constants defined in the mapped class
     */
    public final int size() {
        return values.size();
    }

    /**
     * return all of the constants defined in the mapper
     * 
     * @return a map of the constant names and their values
     */
    public final Map<String, Object> getValues() {
        // This is the internal map itself, so changes to it affect every later lookup through the
        // cached mapper.
        return values;
    }

    /**
     * Get the integer value of a constant
     *
     * @param constantName the constant name
     * @return the associated value
     * @throws IllegalArgumentException if the field is not a number
     */
    public int getInt(final String constantName) throws IllegalArgumentException {
        Object o = getValue(constantName);
        // A missing name gives null, which also fails this check and throws.
        if (!(o instanceof Number)) {
            throw new IllegalArgumentException(className + constantName + "not a Number");
        }
        return ((Number) o).intValue();
    }

    /**
     * Get the string value of a constant. If the retrieved constant is
     * null, the original string is returned.
     *
     * @param constantName the constant name
     * @return the associated value or the original string if the constant is null
     */
    public String getString(final String constantName) throws IllegalArgumentException {
        Object o = getValue(constantName);
        // A missing name returns the name exactly as passed in, in its original case.
        return o != null ? o.toString() : constantName;
    }

    /**
     * Get the value of a constant, be it String, Number, etc...
     *
     * @param constantName the constant name
     * @return the associated value or null if it's not defined
     */
    public Object getValue(final String constantName) throws IllegalArgumentException {
        // A null name throws NullPointerException here.
        String key = constantName.toUpperCase(Locale.ENGLISH);
        return values.get(key);
    }
}
