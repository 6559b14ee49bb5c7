package com.pelvano.android.core.ui.callback;

import android.app.Activity;

import com.pelvano.android.core.ui.annotation.inject.InjectField;
import com.pelvano.android.core.ui.inject.annotation.Inject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Fills the activity's fields marked with InjectField or Inject. Each gets a new instance of the
 * field's type, built with a one-argument constructor that accepts the activity when the type has
 * one, otherwise with its no-argument constructor. Instances that are LifecycleCallbacks are
 * added to callbacks so they follow the activity's lifecycle.
 */
public class CallbackRegistrar {

    public static void registerCallbacks(Activity activity, List<LifecycleCallback> callbacks) {
        Class<?> cls = activity.getClass();
        // Fields of the activity's own classes only; the framework classes have none of ours.
        while (cls != null && cls != Activity.class && cls != Object.class) {
            for (Field field : cls.getDeclaredFields()) {
                if (!field.isAnnotationPresent(InjectField.class)
                        && !field.isAnnotationPresent(Inject.class)) {
                    continue;
                }
                try {
                    Object value = newInstance(field.getType(), activity);
                    field.setAccessible(true);
                    field.set(activity, value);
                    if (value instanceof LifecycleCallback) {
                        callbacks.add((LifecycleCallback) value);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("Cannot inject field " + field.getName(), e);
                }
            }
            cls = cls.getSuperclass();
        }
    }

    private static Object newInstance(Class<?> type, Activity activity) throws Exception {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            Class<?>[] params = constructor.getParameterTypes();
            if (params.length == 1 && params[0].isAssignableFrom(activity.getClass())) {
                constructor.setAccessible(true);
                return constructor.newInstance(activity);
            }
        }
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
