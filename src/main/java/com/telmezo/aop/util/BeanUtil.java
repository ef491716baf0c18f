/*
 * Evaluates a dotted chain of public method calls against an object by reflection, handling one
 * segment per recursion level. Each segment is either a no-argument call or a call with one String
 * argument. The result of each call becomes the target of the next segment. Any failure is logged
 * and yields null.
 */
package com.telmezo.aop.util;

import com.telmezo.aop.agent.Log;
import com.telmezo.aop.shared.Logger;

import java.lang.reflect.Method;

public class BeanUtil {

    private static Class<?>[] EMPTY_CLASS_ARR = new Class[] {};

    private static Class<?>[] STRING_CLASS_ARR = new Class[] { String.class };

    private static Object[] EMPTY_OBJECT_ARR = new Object[] {};

    public static Object getValue(Object obj, String exp) {
        if (obj == null) {
            return null;
        }
        try {
            String method = exp;
            String nextMethod = null;
            String param = null;

            // Only the first dot splits the expression: "getA.getB('x')" gives method "getA" and
            // nextMethod "getB('x')", and the recursive call parses the rest in turn.
            if (exp.indexOf(".") > -1) {
                method = exp.substring(0, exp.indexOf("."));
                nextMethod = exp.substring(exp.indexOf(".") + 1, exp.length());
            }

            if (method.indexOf("(") > -1) {
                // For "get('k')" the text between the parentheses is "'k'", and quote removal
                // turns it into "k". Empty parentheses mean the method takes no argument.
                param = method.substring(method.indexOf("(") + 1, method.indexOf(")"));
                if (param.length() == 0) {
                    param = null;
                }
                else {
                    param = param.replaceAll("'", "");
                }
                method = method.substring(0, method.indexOf("("));
            }

            // getMethod finds only public methods, inherited ones included; when an argument is
            // present, the method must take exactly one String.
            Method m = obj.getClass().getMethod(method,
                    param == null ? EMPTY_CLASS_ARR : STRING_CLASS_ARR);
            m.setAccessible(true);
            Object res = m.invoke(obj, param == null ? EMPTY_OBJECT_ARR
                    : new Object[] { param });

            if (nextMethod == null) {
                return res;
            }
            else {
                // If an intermediate result is null, the next level returns null at once without
                // logging anything.
                return getValue(res, nextMethod);
            }

        }
        catch (Throwable e) {
            Logger.log("Error getting value from expression: " + exp, e);
            Log.print(1, "Error getting value from expression: " + exp, e);
        }
        return null;
    }
}
