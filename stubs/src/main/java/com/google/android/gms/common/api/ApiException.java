// Stand-in for Google Play services ApiException (outside library): a failed call, e.g. a cancelled sign-in.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
