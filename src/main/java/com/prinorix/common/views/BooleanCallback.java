/*
 * Single-method callback that hands one boolean result to its implementer.
 */
package com.prinorix.common.views;

public interface BooleanCallback
{
    public abstract void onResult(boolean result);
}
