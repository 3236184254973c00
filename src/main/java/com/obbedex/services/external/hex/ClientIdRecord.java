/*
 * Plain holder with one public field, the stored client id.
 */
package com.obbedex.services.external.hex;

/**
 * Row type of ClientIdStore: the client id kept in table MUMU_SDK_client_id.
 */
public class ClientIdRecord {
    public String clientId;
}
