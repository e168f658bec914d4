// Stand-in for the AIR runtime's extension API (com.adobe.fre): the runtime creates the extension
// named in the app's descriptor, initializes it and asks it for a context.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
