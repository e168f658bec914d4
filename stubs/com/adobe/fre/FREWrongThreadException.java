// Stand-in for the AIR runtime's extension API (com.adobe.fre): a checked exception of its calls.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
    public FREWrongThreadException(String message) {
        super(message);
    }
}
