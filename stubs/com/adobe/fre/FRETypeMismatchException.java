// Stand-in for the AIR runtime's extension API (com.adobe.fre): a checked exception of its calls.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
    public FRETypeMismatchException(String message) {
        super(message);
    }
}
