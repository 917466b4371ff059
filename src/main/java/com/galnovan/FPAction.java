/*
 * Carries one call request for FPActionHub: the class to create or find, the method to invoke, and
 * its argument map.
 */
package com.galnovan;

import java.util.Map;

/**
 * Used to perform queueable actions
 */
public class FPAction
{
    public String className;
    public String methodName;
    public Map<String, Object> args;

    public FPAction(String className, String methodName, Map<String,Object> args)
    {
        this.className = className;
        this.methodName = methodName;
        this.args = args;
    }
}
