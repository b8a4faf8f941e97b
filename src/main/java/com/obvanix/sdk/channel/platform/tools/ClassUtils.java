/*
 * Reflection helpers that load a class by name to call a declared method, read a public static
 * field, check that a method exists, or create an instance with a fallback class. Every helper
 * catches the checked failures from the lookup or call and prints or logs them. Each then returns
 * null, or false for findMethod, so callers must check the result.
 */
package com.obvanix.sdk.channel.platform.tools;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Java反射API
 *
 */
public class ClassUtils {


    /**
     * Creates a new instance through the no-argument constructor on each call. getDeclaredMethod
     * finds only methods declared on that exact class, with exactly matching parameter types. A
     * null result can mean failure, a void method, or a method that returned null.
     */
    public static Object invokeMethod(String className, String methodName, Object[] args, Class<?>... parameterTypes) {
        try {
            Class<?> clazz = Class.forName(className);
            Object instance = clazz.newInstance();
            Method localMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
            return localMethod.invoke(instance, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * instance must be an instance of the class named by className; a null instance returns null
     * without lookup.
     */
    public static Object invokeMethodOnExistObject(Object instance, String className, String methodName, Object[] args, Class<?>... parameterTypes) {
        try {
            if (instance == null) {
                PlatformLog.d("invokeMethodOnExistObject: [" + instance + "] is null");
                return null;
            }

            Class<?> clazz = Class.forName(className);
            Method localMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
            return localMethod.invoke(instance, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes null as the receiver, which Method.invoke accepts only for a static method.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>... parameterTypes) {
        try {
            Class<?> clazz = Class.forName(className);
            Method localMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
            return localMethod.invoke(null, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only if the class loads, can be built through a no-argument constructor, and
     * declares the method; otherwise it returns false.
     */
    public static Boolean findMethod(String className, String methodName, Object[] args, Class<?>... parameterTypes) {
        try {
            Class<?> clazz = Class.forName(className);
            clazz.newInstance();
            Method localMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
            if (localMethod != null) {
                return true;
            }
        } catch (Exception e) {
            PlatformLog.d("Class[" + className + "]:method : [" + methodName + "] didn't find!");
        }

        return false;
    }

    public static Object getStaticField(String className, String fieldName) {

        try {
            Class<?> clazz = Class.forName(className);
            // getField finds public fields only, including inherited ones; a static field needs no
            // instance.
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch (Exception e) {
            PlatformLog.d("Class[" + className + "]:FieldName : [" + fieldName + "] didn't find!");
        }
        return null;
    }

    /**
     * Tries pkName + "." + callFunName first and falls back to defClassName if that class cannot
     * be loaded; "a.b" with "Pay" looks for "a.b.Pay". Returns null if the chosen class cannot be
     * instantiated.
     */
    public static Object createNewInstance(String pkName, String defClassName, String callFunName) {

        String customerClassName = pkName + "." + callFunName;
        String currentClassName = defClassName;

        try {
            Class.forName(customerClassName);
            currentClassName = customerClassName;
        } catch (Exception e) {
            PlatformLog.d("fun[+" + callFunName + "] Class[" + pkName + "]: didn't find!,use default [" + defClassName + "]");
        }

        try {
            Class<?> clazz = Class.forName(currentClassName);
            return clazz.newInstance();
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformLog.e("can not create [" + callFunName + "] iml");
        }

        return null;

    }

}
