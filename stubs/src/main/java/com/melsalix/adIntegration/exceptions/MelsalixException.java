// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.exceptions;

public class MelsalixException extends Exception {
    public MelsalixException() {
    }

    public MelsalixException(Throwable cause) {
        super(cause);
    }
}
