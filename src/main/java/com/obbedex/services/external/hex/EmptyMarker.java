package com.obbedex.services.external.hex;

/**
 * Declares no members, so implementing it adds nothing but the type.
 */
public interface EmptyMarker {}
