// Stand-in for the Facebook login SDK's FacebookException (outside library).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
