/*
 * Stand-in for the Windows host that the client runs on: the client accepts only a Windows os.name,
 * while the JDK of this machine picks some of its own implementations (sockets, processes, the
 * preferences store, the font libraries) from os.name and has no Windows ones. This launcher lets those parts of the
 * JDK settle on this machine's implementations first, then gives the program the Windows os.name
 * and runs the Equinox launcher.
 */
package winhost;

import java.lang.reflect.InvocationTargetException;

/**
 * Usage: java -cp target/classes:&lt;equinox launcher jar&gt; winhost.WindowsHostLauncher &lt;launcher
 * arguments&gt;, with the os.name to give in the system property winhost.os.name (default Windows
 * 10).
 */
public class WindowsHostLauncher {

    /**
     * The JDK classes that choose their platform implementation from os.name when they are
     * initialized.
     */
    private static final String[] PLATFORM_CLASSES = { "sun.nio.ch.Net", "java.lang.ProcessImpl",
        "java.util.prefs.Preferences", "sun.font.FontManagerNativeLibrary" };

    public static void main(String[] pArgs) throws Throwable {
        for (String vClass : PLATFORM_CLASSES) {
            Class.forName(vClass, true, ClassLoader.getSystemClassLoader());
        }
        System.setProperty("os.name", System.getProperty("winhost.os.name", "Windows 10"));
        try {
            Class.forName("org.eclipse.equinox.launcher.Main").getMethod("main", String[].class)
                .invoke(null, (Object) pArgs);
        } catch (InvocationTargetException pEx) {
            throw pEx.getCause();
        }
    }
}
