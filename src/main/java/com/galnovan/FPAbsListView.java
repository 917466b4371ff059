package com.galnovan;

/**
 * Any view containing a list view, must implement this interface
 */
public interface FPAbsListView
{
    /**
     * Implementors supply the root object and the row template their list view is built from.
     */
    public FPObject getRootObject();
    public String getRowTemplate();
}
