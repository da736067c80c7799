/* Stand-in for the applet's host (a browser with a Java plug-in): reads an HTML page's <applet> tag
   and <param> tags, shows the applet in a Frame and prints what the browser would do for
   showDocument and showStatus. Usage: java AppletHost page.html (or an http: URL) */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletStub, AppletContext {
    public final Frame frame = new Frame("AppletHost");
    public Applet applet;
    private final Map<String, String> params = new HashMap<>();
    private URL documentBase, codeBase;
    private String lastStatus;

    public static void main(String[] args) throws Exception {
        URL page = args[0].contains(":/") ? new URL(args[0]) : new File(args[0]).toURI().toURL();
        open(page);
    }

    public static AppletHost open(URL page) throws Exception {
        AppletHost host = new AppletHost();
        String html;
        try (InputStream in = page.openStream()) {
            html = new String(in.readAllBytes(), "UTF-8");
        }
        Matcher tag = Pattern.compile("(?is)<applet\\b([^>]*)>").matcher(html);
        if (!tag.find()) throw new IllegalArgumentException("no <applet> tag in " + page);
        Map<String, String> attrs = attributes(tag.group(1));
        Matcher param = Pattern.compile("(?is)<param\\b([^>]*)>").matcher(html);
        while (param.find()) {
            Map<String, String> p = attributes(param.group(1));
            if (p.containsKey("name")) host.params.put(p.get("name").toLowerCase(), p.get("value"));
        }
        host.documentBase = page;
        host.codeBase = new URL(page, attrs.getOrDefault("codebase", "."));
        if (!host.codeBase.toString().endsWith("/")) host.codeBase = new URL(host.codeBase + "/");
        String code = attrs.get("code").replaceAll("\\.class$", "");
        // Loads the class from this process's class path, not from the code base URL as a
        // browser's plug-in would.
        host.applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        host.applet.setStub(host);
        host.frame.add(host.applet);
        host.frame.setSize(Integer.parseInt(attrs.getOrDefault("width", "300")),
                Integer.parseInt(attrs.getOrDefault("height", "100")) + 30);
        host.frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                host.close();
            }
        });
        host.frame.setVisible(true);
        host.applet.init();
        host.applet.validate();
        host.applet.start();
        return host;
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> map = new HashMap<>();
        Matcher m = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(text);
        while (m.find()) {
            String value = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
            map.put(m.group(1).toLowerCase(), value);
        }
        return map;
    }

    public void close() {
        applet.stop();
        applet.destroy();
        frame.dispose();
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * Always null, where a browser returns the applet of that name on the page.
     */
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    /**
     * Only prints the URL and target; a browser would load the page into that target.
     */
    public void showDocument(URL url, String target) { System.out.println("showDocument: " + url + " target '" + target + "'"); }
    public void showStatus(String status) {
        if (!status.equals(lastStatus)) System.out.println("showStatus: " + status);
        lastStatus = status;
    }
    /**
     * Drops the stream, and getStream always gives null, where a browser keeps streams by key for
     * applets of the same code base.
     */
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
