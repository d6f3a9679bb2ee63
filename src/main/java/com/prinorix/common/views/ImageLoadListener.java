/*
 * Declares no methods; ImageLoadCallback implements LoadListener, not this type.
 */
package com.prinorix.common.views;

public interface ImageLoadListener{
}
