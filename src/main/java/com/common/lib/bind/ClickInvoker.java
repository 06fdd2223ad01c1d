/*
 * Ties a reflected handler method to its target object and a prepared argument array, so a click
 * listener can call it later.
 */
package com.common.lib.bind;

import android.view.View;

import java.lang.reflect.Method;

class ClickInvoker {
    Object target;
    Method method;
    Object [] args;
    
    ClickInvoker(Object obj, Method method, View view) {
        this.target = obj;
        this.method = method;
        Class<?> [] paramTypes = method.getParameterTypes();
        // Builds one slot per parameter. Only a first parameter of exactly type View gets the
        // clicked view; every other slot stays null. With no parameters, args stays null, which
        // Method.invoke accepts as no arguments.
        if (paramTypes != null && paramTypes.length > 0) {
            args = new Object[paramTypes.length];
            if (paramTypes[0] != null && paramTypes[0] == View.class) {
                args[0] = view;
            }
        }
    }
    
    /**
     * Any exception from reflection or from the handler is thrown on, as a plain click
     * listener's would be.
     */
    void invoke() {
        try {
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            method.invoke(target, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        
    }
}
