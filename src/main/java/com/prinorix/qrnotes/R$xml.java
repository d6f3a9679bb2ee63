package com.prinorix.qrnotes;

public final class R$xml {
    /**
     * Resource id of the preferences XML, referenced as R.xml.preferences.
     */
    public static final int preferences = 2131034112;
}
