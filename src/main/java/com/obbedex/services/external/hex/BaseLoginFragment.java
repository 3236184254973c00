/*
 * Adds one click-reporting method to the login pages' shared base, which forwards the label
 * unchanged to reportPageToast.
 */
package com.obbedex.services.external.hex;

/**
 * Base of the login pages (SMS, share, password register, bind phone, register success): the
 * members of AbstractLoginFragment, plus the click report these pages send.
 */
abstract public class BaseLoginFragment extends AbstractLoginFragment {

    /**
     * Reports a button click labelled by message, together with the page name.
     */
    public void reportClick(String message) {
        reportPageToast(message);
    }
}
