// Stand-in for the AIR app's launcher activity (air.<app id>.AppEntry), which the AIR runtime
// provides: on create it loads the extension as AIR does (creates AirSelteVelExtension, calls
// initialize() and createContext(..), hands itself to the context as its activity), and lets a
// caller invoke a function by its name, as ActionScript's ExtensionContext.call does, with plain
// Java values (Boolean, Integer, String) turned into FREObjects.
package air.com.seltevel.app;

import android.app.Activity;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.AirSelteVelExtension;

import java.util.Map;

public class AppEntry extends Activity {
    public FREExtension extension;
    public FREContext context;
    public Map<String, FREFunction> functions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extension = new AirSelteVelExtension();
        extension.initialize();
        // The context type is always empty here, while the AIR runtime passes the contextType that
        // ActionScript gives ExtensionContext.createExtensionContext.
        context = extension.createContext("");
        context.setActivity(this);
        functions = context.getFunctions();
    }

    /** Calls the function mapped under this name; an unknown name throws, as in ActionScript. */
    public FREObject call(String name, Object... args) throws FREWrongThreadException {
        FREFunction function = functions.get(name);
        if (function == null) {
            throw new IllegalArgumentException("The extension has no function " + name);
        }
        FREObject[] values = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = toFREObject(args[i]);
        }
        return function.call(context, values);
    }

    private static FREObject toFREObject(Object value) throws FREWrongThreadException {
        if (value instanceof Boolean) {
            return FREObject.newObject((Boolean) value);
        }
        if (value instanceof Integer) {
            return FREObject.newObject((Integer) value);
        }
        return FREObject.newObject((String) value);
    }

    @Override
    protected void onDestroy() {
        context.dispose();
        extension.dispose();
        super.onDestroy();
    }
}
