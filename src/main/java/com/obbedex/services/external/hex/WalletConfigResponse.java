package com.obbedex.services.external.hex;

/**
 * The answer of wallet/configs; only the common fields are read.
 */
public class WalletConfigResponse extends BaseResponse {
}
