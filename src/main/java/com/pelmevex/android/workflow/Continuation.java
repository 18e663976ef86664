/*
 * Declares one no-argument callback, proceed, that returns nothing.
 */
package com.pelmevex.android.workflow;

public interface Continuation
{
    public void proceed();
}
