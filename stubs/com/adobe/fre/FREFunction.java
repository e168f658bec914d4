// Stand-in for the AIR runtime's extension API (com.adobe.fre): one native function that
// ActionScript calls by its name.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
