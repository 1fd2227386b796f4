// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.exceptions;

public class UnexpectedRuntimeException extends MelsalixException {
    public UnexpectedRuntimeException(Exception cause) {
        super(cause);
    }
}
