/*
 * Delivers a list of ExtraCounter results through a single callback method.
 */
package com.obbedex.services.external.hex;

import java.util.List;

public interface ListResultCallback {

    void onResults(List<ExtraCounter> results);
}
