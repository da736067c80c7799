/* Stand-in for the browser's page-script bridge: prints the script the page would run. */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    /**
     * Prints the script and returns null, where the real bridge runs it in the page and returns
     * its result.
     */
    public Object eval(String script) {
        System.out.println("JSObject.eval: " + script);
        return null;
    }
}
