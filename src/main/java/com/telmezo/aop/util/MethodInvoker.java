/*
 * Looks up a public method by name and exact parameter types on the object's runtime class,
 * inherited methods included, and invokes it. Lookup failures and exceptions thrown during
 * invocation propagate to the caller.
 */
package com.telmezo.aop.util;

import java.lang.reflect.Method;

public class MethodInvoker {

    public static Class<?>[] EMPTY_CLASS_ARR = new Class[]{};

    public static Object[] EMPTY_OBJECT_ARR = new Object[]{};

    public static Object invoke(Object obj, String method, Class<?>[] paramTypes, Object[] params) throws Exception{
        Method pmethod = obj.getClass().getMethod(
                method, paramTypes);

        pmethod.setAccessible(true);

        return pmethod.invoke(obj, params);
    }
}
