package com.admarvel.android.util.reflection;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Convenience methods for performing some reflective operations. Checked
 * exceptions are rethrown without being declared.
 */
public class ReflectionUtils {

    /**
     * Look up a specific method. Will recursively walk up the super
     * class chain if a method is not found on the current class so that
     * private super class methods are also handled.
     *
     * @param cls             the class to examine
     * @param name            the name of the method
     * @param parameterTypes  the method parameters
     * @return the Method object representing that method
     * @throws NoSuchMethodException if the method is not found
     */
    @SneakyThrows
    public static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        // getDeclaredMethod also finds private methods, but only on one class, so the loop walks
        // up the superclasses until it finds a match or runs out. Interfaces are never searched.
        // Parameter types must equal the declared ones exactly.
        Method method = null;
        Class<?> currCls = cls;

        while (method == null && currCls != null) {
            try {
                method = currCls.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                currCls = currCls.getSuperclass();
            }
        }

        if (method == null) {
            // This exception has no message. Because of @SneakyThrows it propagates without being
            // declared.
            throw new NoSuchMethodException();
        }

        return method;
    }

    /**
     * Finds a method by name and parameter types and then invokes it.
     */
    public static class MethodInvoker {
        private final Object target;
        private Class<?> targetClass;
        /**
         * Only setTargetClass sets this. Once set, invoke passes a null receiver even if a target
         * was given.
         */
        private boolean staticTarget;
        private final String methodName;
        private List<Class<?>> parameterTypes;
        private List<Object> arguments;
        private boolean accessible = true;

        /**
         * Create a MethodInvoker.
         * @param target the object to call the method on. If it's null you must call setTargetClass
         *               before calling invoke().
         * @param methodName the name of the method to call.
         */
        public MethodInvoker(Object target, String methodName) {
            this.target = target;
            this.methodName = methodName;
            this.parameterTypes = new ArrayList<Class<?>>();
            this.arguments = new ArrayList<Object>();
            // A null target leaves targetClass null. If invoke runs before setTargetClass,
            // findMethod skips its loop and throws NoSuchMethodException.
            targetClass = (target != null) ? target.getClass() : null;
        }

        /**
         * Use the specified Class as the target. Useful for calling static methods. If this
         * method is called then the target used when invoking the method will always be null
         *
         * @param targetClass the class to use for looking up the method
         * @return the MethodInvoker to support the builder pattern
         */
        public MethodInvoker setTargetClass(Class<?> targetClass) {
            this.staticTarget = true;
            this.targetClass = targetClass;
            return this;
        }

        /**
         * Add a parameter to the method call
         * @param parameterType the Class of the parameter
         * @param value the value of the parameter
         * @param <T>  the type of the parameter
         * @return the MethodInvoker to support the builder pattern
         */
        public <T> MethodInvoker addParameter(Class<T> parameterType, T value) {
            // Types and values are kept in parallel lists, so the order of addParameter calls is
            // the parameter order.
            parameterTypes.add(parameterType);
            arguments.add(value);
            return this;
        }

        /**
         * Invoke the specified method with the specified target and parameters
         * @return the return value of the method call
         */
        @SneakyThrows
        public Object invoke() {
            // Lookup uses the declared types passed to addParameter, not the runtime classes of
            // the arguments. A primitive parameter needs, for example, int.class.
            Class<?>[] types = new Class<?>[parameterTypes.size()];
            types = parameterTypes.toArray(types);
            Method method = findMethod(targetClass, methodName, types);
            if (accessible) {
                method.setAccessible(true);
            }

            Object[] args = arguments.toArray();

            return method.invoke(staticTarget ? null : target, args);
        }
    }
}
