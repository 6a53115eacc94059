// Stand-in for AWS Mobile Analytics: thrown when the analytics manager cannot be set up.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {
    private static final long serialVersionUID = 1L;

    public InitializationException(String message) {
        super(message);
    }
}
