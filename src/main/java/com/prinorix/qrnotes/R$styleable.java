package com.prinorix.qrnotes;

public final class R$styleable {

    /**
     * Empty array, so no attribute index is valid against it.
     */
    public static final int[] emptyStyleable = new int[0];
}
