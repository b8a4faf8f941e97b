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
     * Creates a fresh instance of the named class and calls one of its methods. Returns null on
     * the caught failures and also when the method itself returns null or is void.
     */
    public static Object invokeMethod(String str, String methodName, Object[] obj, Class<?>... parameterTypes) {
        try {
            Class<?> class1 = Class.forName(str);
            // Needs an accessible no-arg constructor; a new object is made on every call.
            Object obj2 = class1.newInstance();
            // Finds only methods declared on this class, not inherited ones; a non-accessible
            // method ends in IllegalAccessException and null.
            Method localMethod = class1.getDeclaredMethod(methodName, parameterTypes);
            Object returnObj = localMethod.invoke(obj2, obj);
            return returnObj;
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
        // Exceptions not listed above, such as IllegalArgumentException for wrong arguments,
        // propagate to the caller.
        return null;
    }

    /**
     * obj2 must be an instance of the class named by str; a null obj2 returns null without lookup.
     */
    public static Object invokeMethodOnExistObject(Object obj2, String str, String methodName, Object[] obj, Class<?>... parameterTypes) {
        try {
            if (obj2 == null) {
                PlatformLog.d("invokeMethodOnExistObject: [" + obj2 + "] is null");
                return null;
            }

            Class<?> class1 = Class.forName(str);
            Method localMethod = class1.getDeclaredMethod(methodName, parameterTypes);
            Object returnObj = localMethod.invoke(obj2, obj);
            return returnObj;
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

    public static Object invokeStaticMethod(String str, String methodName, Object[] obj, Class<?>... parameterTypes) {
        try {
            Class<?> class1 = Class.forName(str);
            Method localMethod = class1.getDeclaredMethod(methodName, parameterTypes);
            // Null receiver, so the method must be static.
            Object returnObj = localMethod.invoke(null, obj);
            return returnObj;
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

    public static Boolean findMethod(String className, String methodName, Object[] obj, Class<?>... parameterTypes) {
        try {
            Class<?> class1 = Class.forName(className);
            // The class must also be instantiable, or the result is false even if the method
            // exists.
            Object obj2 = class1.newInstance();
            Method localMethod = class1.getDeclaredMethod(methodName, parameterTypes);
            // getDeclaredMethod throws rather than returning null, so reaching here means found.
            if (localMethod != null) {
                return true;
            }
        } catch (Exception e) {
            PlatformLog.d("Class[" + className + "]:method : [" + methodName + "] didn't find!");
        }

        return false;
    }

    public static Object getStaticField(String str, String fieldName) {

        try {
            Class<?> class1 = Class.forName(str);
            // getField finds public fields only, including inherited ones; a static field needs no
            // instance.
            Field field = class1.getField(fieldName);
            Object obj = field.get(null);
            return obj;
        } catch (Exception e) {
            PlatformLog.d("Class[" + str + "]:FieldName : [" + fieldName + "] didn't find!");
        }
        return null;
    }

    public static Object createNewInstance(String pkName, String defClassName, String callFunName) {

        // E.g. pkName "com.game" and callFunName "Pay" try "com.game.Pay" first.
        String customerClassName = pkName + "." + callFunName;
        String currentClassName = defClassName;

        try {
            Class<?> class1 = Class.forName(customerClassName);
            currentClassName = customerClassName;
        } catch (Exception e) {
            PlatformLog.d("fun[+" + callFunName + "] Class[" + pkName + "]: didn't find!,use default [" + defClassName + "]");
        }

        // If the custom class loads but cannot be instantiated, null is returned with no fallback
        // to defClassName.
        try {
            Class<?> class1 = Class.forName(currentClassName);
            Object obj = class1.newInstance();
            return obj;
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformLog.e("can not create [" + callFunName + "] iml");
        }

        return null;

    }

}
