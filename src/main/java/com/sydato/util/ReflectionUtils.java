/*
 * Turns a public Method into a comma-separated text key and back again. methodKey writes the
 * declaring class name, the method name and the parameter type names. methodForKey splits that
 * key, loads the classes and looks the method up again. Parameter classes go through a cache that
 * is seeded with void and the primitive types, because Class.forName cannot resolve names such as
 * int.
 */
package com.sydato.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectionUtils {

    /**
     * Maps class names to loaded classes; entries added by loadClass stay for the life of the
     * class.
     */
    private static final Map<String, Class> classCache = new HashMap<String, Class>();

    static {
        Class[] primitivesAndVoid = {
                void.class,
                boolean.class,
                byte.class,
                char.class,
                short.class,
                int.class,
                float.class,
                double.class,
                long.class
        };

        for (Class cls : primitivesAndVoid) {
            classCache.put(cls.getName(), cls);
        }
    }

    public static Class loadClass(String className) throws ClassNotFoundException {
        Class cls = classCache.get(className);
        if (cls == null) {
            // Only names that are not yet cached are resolved, and each result is then stored for
            // later lookups.
            cls = Class.forName(className);
            classCache.put(className, cls);
        }
        return cls;
    }

    public static String methodKey(Method method) {
        Class declaringClass = method.getDeclaringClass();
        String methodName = method.getName();
        Class[] parameterTypes = method.getParameterTypes();

        // A method with no parameters gives a key that ends in a comma, such as
        // java.lang.Object,hashCode, and methodForKey still reads it correctly because split drops
        // trailing empty strings, leaving two parts and zero parameter types.
        return declaringClass.getName() +
               "," +
               methodName +
               "," +
               Joiner.join(new Joiner.Stringifier<Class<?>>() {
                   @Override
                   public String stringify(Class<?> cls) {
                       return cls.getName();
                   }
               }, parameterTypes, ",");
    }

    public static Method methodForKey(String signature) throws ClassNotFoundException, NoSuchMethodException {
        // parts[0] is the declaring class, parts[1] is the method name, and each later part names
        // one parameter type.
        String[] parts = signature.split(",");

        Class declaringClass = loadDeclaringClass(parts);
        Class[] parameterTypes = loadParameterTypes(parts);

        return findMethod(declaringClass, parts[1], parameterTypes);
    }

    private static Class<?> loadDeclaringClass(String[] parts) throws ClassNotFoundException {
        // The declaring class does not go through the cache; Class.forName resolves it on every
        // call.
        return Class.forName(parts[0]);
    }

    private static Class<?>[] loadParameterTypes(String[] parts) throws ClassNotFoundException {
        Class[] parameterTypes = new Class[parts.length - 2];

        for (int i = 0; i < parts.length - 2; i++) {
            parameterTypes[i] = loadClass(parts[i + 2]);
        }

        return parameterTypes;
    }

    private static Method findMethod(Class<?> declaringClass, String methodName, Class<?>[] parameterTypes) throws NoSuchMethodException {
        // getMethod finds only public methods, including inherited ones, so a key for a non-public
        // method fails here with NoSuchMethodException.
        return declaringClass.getMethod(methodName, parameterTypes);
    }


}
