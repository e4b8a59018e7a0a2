import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Packs the compiled classes of the build as the OSGi bundles that bundles.tsv names, gives the
 * plain jars of the platform folder OSGi headers, and writes the Equinox config.ini that starts
 * them.
 * <p>
 * Usage: java build/PackBundles.java bundles.tsv target/classes target/equinox
 */
public class PackBundles {

    /** The platform bundles that the project bundles may use, as Eclipse plug-ins do. */
    private static final String REQUIRE_BUNDLE = Stream.of("org.eclipse.core.runtime",
        "org.eclipse.equinox.common", "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences",
        "org.eclipse.equinox.app", "org.eclipse.core.jobs", "org.eclipse.core.commands",
        "org.eclipse.core.expressions", "org.eclipse.core.resources", "org.eclipse.swt", "org.eclipse.jface",
        "org.eclipse.ui", "org.eclipse.ui.workbench", "org.eclipse.ui.forms", "org.eclipse.ui.browser",
        "org.eclipse.e4.core.di", "org.eclipse.e4.core.contexts", "org.eclipse.e4.core.services",
        "org.eclipse.e4.core.commands", "org.eclipse.e4.ui.di", "org.eclipse.e4.ui.services",
        "org.eclipse.e4.ui.model.workbench", "org.eclipse.e4.ui.workbench")
        .map(pName -> pName + ";resolution:=optional").reduce((pA, pB) -> pA + "," + pB).get();

    /** Platform bundles that start before the others, with their start level. */
    private static final Map<String, Integer> EARLY_START = Map.of("org.apache.felix.scr", 2,
        "org.eclipse.equinox.common", 2, "org.eclipse.equinox.event", 2, "org.eclipse.core.runtime", 4,
        "org.apache.felix.gogo.runtime", 4, "org.apache.felix.gogo.command", 4, "org.apache.felix.gogo.shell", 4,
        "org.eclipse.equinox.console", 4, "org.apache.aries.spifly.dynamic.bundle", 2,
        "org.glassfish.hk2.osgi-resource-locator", 2);

    /** The project bundle that the client configuration starts; EmmaBundleStarter needs its context. */
    private static final String CLIENT_CONFIG_START = "com.velnenor.cs.osgi";

    /** The bundle of the driver installer's application. */
    private static final String INSTALLER_BUNDLE = "com.velnenor.cs.driverinstaller";

    /** The bundle of the update wizard's application. */
    private static final String WIZARD_BUNDLE = "com.velnenor.cs.ma3.updateservice";

    /**
     * The client's SWT UI bundles, which the Swing wizard's configuration leaves out: their
     * Activators need the SWT display on the thread that starts them (the bundle updater starts
     * every bundle with an Emma-StartLevel), and at the framework's stop wait for that thread, which
     * runs no SWT loop in the wizard.
     */
    private static final Set<String> WIZARD_LEFT_OUT =
        Set.of("com.velnenor.cs.ma.client.addons", "com.velnenor.cs.ma3.client.emma.ui");

    /** The project bundle that its application's first class load activates. */
    private static final String LAZY_BUNDLE = "com.velnenor.cs.ma3.client.emma";

    /** The start level of the first project bundles; Emma-StartLevel is added to it. */
    private static final int PROJECT_START_LEVEL = 4;

    private static final Pattern VERSION = Pattern.compile("-(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?([^/]*)\\.jar$");

    public static void main(String[] pArgs) throws IOException {
        Path vClasses = Paths.get(pArgs[1]);
        Path vPlugins = Paths.get(pArgs[2], "plugins");
        Files.createDirectories(vPlugins);

        List<String[]> vBundles = new ArrayList<>();
        for (String vLine : Files.readAllLines(Paths.get(pArgs[0]))) {
            if (!vLine.isBlank() && !vLine.startsWith("#")) {
                vBundles.add(vLine.split("\t"));
            }
        }

        // Each package of the build goes to the bundle with the longest matching root.
        Map<String, TreeSet<String>> vPackages = new LinkedHashMap<>();
        for (String[] vBundle : vBundles) {
            vPackages.put(vBundle[0], new TreeSet<>());
        }
        TreeSet<String> vAll = new TreeSet<>();
        try (Stream<Path> vFiles = Files.walk(vClasses)) {
            vFiles.filter(pPath -> pPath.toString().endsWith(".class"))
                .forEach(pPath -> vAll.add(vClasses.relativize(pPath.getParent()).toString().replace(File.separatorChar, '.')));
        }
        List<String> vUnassigned = new ArrayList<>();
        for (String vPackage : vAll) {
            String[] vOwner = null;
            int vLength = -1;
            for (String[] vBundle : vBundles) {
                for (String vRoot : vBundle[3].split(",")) {
                    if ((vPackage.equals(vRoot) || vPackage.startsWith(vRoot + ".")) && vRoot.length() > vLength) {
                        vOwner = vBundle;
                        vLength = vRoot.length();
                    }
                }
            }
            if (vOwner == null) {
                vUnassigned.add(vPackage);
            } else {
                vPackages.get(vOwner[0]).add(vPackage);
            }
        }
        if (!vUnassigned.isEmpty()) {
            throw new IllegalStateException("Packages that no bundle of bundles.tsv holds: " + vUnassigned);
        }

        // Plain jars of the platform folder get OSGi headers.
        List<String> vPlatform = new ArrayList<>();
        try (Stream<Path> vJars = Files.list(vPlugins)) {
            for (Path vJar : (Iterable<Path>) vJars.sorted()::iterator) {
                String vName = vJar.getFileName().toString();
                if (vName.startsWith("emma.") || !vName.endsWith(".jar")) {
                    continue;
                }
                String vSymbolicName = wrapIfPlain(vJar);
                if (!vName.startsWith("org.eclipse.osgi-")) {
                    vPlatform.add(vJar.toAbsolutePath() + "\t" + vSymbolicName);
                }
            }
        }

        StringBuilder vOsgiBundles = new StringBuilder();
        for (String vEntry : vPlatform) {
            String[] vParts = vEntry.split("\t");
            String vStart = isFragment(Paths.get(vParts[0])) ? ""
                : EARLY_START.containsKey(vParts[1]) ? "@" + EARLY_START.get(vParts[1]) + ":start" : "";
            vOsgiBundles.append(",reference:file:").append(vParts[0]).append(vStart);
        }
        // The client starts only the platform and com.velnenor.cs.osgi; the others are installed.
        StringBuilder vClientBundles = new StringBuilder(vOsgiBundles);
        // The driver installer starts the bundles up to Emma-StartLevel 3 (services, natives, no UI)
        // and its own bundle.
        StringBuilder vInstallerBundles = new StringBuilder(vOsgiBundles);
        StringBuilder vWizardBundles = new StringBuilder(vOsgiBundles);
        for (String[] vBundle : vBundles) {
            TreeSet<String> vOwn = vPackages.get(vBundle[0]);
            if (vOwn.isEmpty()) {
                continue;
            }
            Path vJar = vPlugins.resolve("emma." + vBundle[0] + ".jar");
            writeBundle(vJar, vBundle, vOwn, vClasses);
            int vStartLevel = PROJECT_START_LEVEL + Integer.parseInt(vBundle[1]);
            String vEntry = ",reference:file:" + vJar.toAbsolutePath();
            vOsgiBundles.append(vEntry).append("@").append(vStartLevel).append(":start");
            if (!WIZARD_LEFT_OUT.contains(vBundle[0])) {
                vWizardBundles.append(vEntry).append("@").append(vStartLevel).append(":start");
            }
            vClientBundles.append(vEntry)
                .append(CLIENT_CONFIG_START.equals(vBundle[0]) ? "@" + (PROJECT_START_LEVEL + 1) + ":start" : "");
            vInstallerBundles.append(vEntry).append("@")
                .append(INSTALLER_BUNDLE.equals(vBundle[0]) ? PROJECT_START_LEVEL + 3 : vStartLevel).append(":start");
        }

        writeConfiguration(Paths.get(pArgs[2], "configuration"), vOsgiBundles, PROJECT_START_LEVEL + 6, null);
        // The Swing update wizard runs as the application of its own configuration; its Activator
        // starts no other bundle, so the configuration starts them all in Emma-StartLevel order; it
        // leaves out the client's SWT UI bundles.
        writeConfiguration(Paths.get(pArgs[2], "configuration-updateservice"), vWizardBundles, PROJECT_START_LEVEL + 6,
            "eclipse.application=" + WIZARD_BUNDLE + ".application\n");
        // The headless driver installer runs as the application of its own configuration; it starts
        // what else it needs itself.
        writeConfiguration(Paths.get(pArgs[2], "configuration-driverinstaller"), vInstallerBundles,
            PROJECT_START_LEVEL + 3, "eclipse.application=" + INSTALLER_BUNDLE + ".driverinstaller\n");
        // The SWT client runs as the application of its own configuration, as the product does:
        // loading EmmaApplication activates its lazy bundle on the main thread, whose Activator
        // starts the other project bundles in Emma-StartLevel order (EmmaBundleStarter), so the
        // first UI bundle (com.velnenor.cs.ma.client.addons) creates the display on the main
        // thread and PlatformUI.createDisplay() takes that display over.
        writeConfiguration(Paths.get(pArgs[2], "configuration-client"), vClientBundles, PROJECT_START_LEVEL + 1,
            "eclipse.application=com.velnenor.cs.ma3.client.emma.application\n"
                + "eclipse.product=com.velnenor.cs.ma3.client.emma.product\n");
    }

    /**
     * Writes a configuration folder with only its config.ini: a folder left by an earlier run keeps
     * a registry cache without new plugin.xml files.
     *
     * @param pApplication the application lines, or null for a framework that runs no application
     *            and stays up
     */
    private static void writeConfiguration(Path pDir, StringBuilder pBundles, int pStartLevel, String pApplication)
        throws IOException {
        deleteTree(pDir);
        Files.createDirectories(pDir);
        // The application data folder, the parent of the configuration area.
        Path vAppData = pDir.toAbsolutePath().getParent();
        Files.writeString(pDir.resolve("config.ini"), "osgi.bundles=" + pBundles.substring(1) + "\n"
            + "osgi.bundles.defaultStartLevel=4\n"
            + "osgi.startLevel=" + pStartLevel + "\n"
            + (pApplication == null ? "eclipse.ignoreApp=true\nosgi.noShutdown=true\n"
                : "eclipse.ignoreApp=false\n" + pApplication + "osgi.noShutdown=false\n")
            + "osgi.clean=true\n"
            + "osgi.os=linux\n"
            + "osgi.ws=gtk\n"
            // The log4j configuration that com.sonyericsson.cs.logging ships (log4j finds no file of
            // a bundle by itself), for one logger context of the whole program rather than one per
            // bundle; its log files are in the log folder of the application data folder, with the
            // date in their names that Collect Log Files matches.
            + "log4j2.configurationFile=jar:" + vAppData
                .resolve("plugins/emma.com.sonyericsson.cs.logging.jar").toUri() + "!/log4j2.xml\n"
            + "log4j2.contextSelector=org.apache.logging.log4j.core.selector.BasicContextSelector\n"
            + "logFolder=" + vAppData.resolve("log") + "\n"
            + "logFileDatePattern=yyyy-MM-dd_HH.mm.ss\n"
            // The DHCP query of the proxy set-up goes to this machine, not to the network.
            + "dhcp.server.address=127.0.0.1\n");
    }

    private static void deleteTree(Path pDir) throws IOException {
        if (Files.exists(pDir)) {
            try (Stream<Path> vFiles = Files.walk(pDir)) {
                for (Path vFile : (Iterable<Path>) vFiles.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(vFile);
                }
            }
        }
    }

    private static boolean isFragment(Path pJar) throws IOException {
        try (JarFile vJar = new JarFile(pJar.toFile())) {
            return vJar.getManifest().getMainAttributes().getValue("Fragment-Host") != null;
        }
    }

    private static void writeBundle(Path pJar, String[] pBundle, TreeSet<String> pPackages, Path pClasses)
        throws IOException {
        Manifest vManifest = new Manifest();
        Attributes vMain = vManifest.getMainAttributes();
        vMain.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        vMain.putValue("Bundle-ManifestVersion", "2");
        vMain.putValue("Bundle-SymbolicName", pBundle[0] + ";singleton:=true");
        vMain.putValue("Bundle-Name", pBundle[0]);
        vMain.putValue("Bundle-Version", "1.0.0");
        String vActivator = pBundle[2];
        if (!"-".equals(vActivator) && Files.exists(pClasses.resolve(vActivator.replace('.', '/') + ".class"))) {
            vMain.putValue("Bundle-Activator", vActivator);
        }
        vMain.putValue("Export-Package", String.join(",", pPackages));
        vMain.putValue("Require-Bundle", REQUIRE_BUNDLE);
        vMain.putValue("DynamicImport-Package", "*");
        vMain.putValue("Emma-StartLevel", pBundle[1]);
        if (LAZY_BUNDLE.equals(pBundle[0])) {
            vMain.putValue("Bundle-ActivationPolicy", "lazy");
        }
        if (pBundle.length > 4 && pBundle[4].contains(".so")) {
            // The JNI stand-ins that the Activator loads in place of its Windows DLLs.
            vMain.putValue("Bundle-NativeCode", Stream.of(pBundle[4].split(","))
                .filter(pExtra -> pExtra.endsWith(".so")).reduce((pA, pB) -> pA + ";" + pB).get());
        }
        try (JarOutputStream vOut = new JarOutputStream(new FileOutputStream(pJar.toFile()), vManifest)) {
            for (String vPackage : pPackages) {
                Path vDir = pClasses.resolve(vPackage.replace('.', '/'));
                try (Stream<Path> vFiles = Files.list(vDir)) {
                    for (Path vFile : (Iterable<Path>) vFiles.filter(Files::isRegularFile).sorted()::iterator) {
                        vOut.putNextEntry(new JarEntry(pClasses.relativize(vFile).toString().replace(File.separatorChar, '/')));
                        Files.copy(vFile, vOut);
                        vOut.closeEntry();
                    }
                }
            }
            // Extra files of the bundle: paths relative to the classes folder, or files of a part
            // folder (such as its plugin.xml) that go to the root of the bundle.
            for (int vI = 4; vI < pBundle.length; vI++) {
                for (String vExtra : pBundle[vI].split(",")) {
                    Path vFile = pClasses.resolve(vExtra);
                    String vEntry = vExtra;
                    if (vExtra.matches("\\d{3}_.*")) {
                        vFile = Paths.get(vExtra);
                        vEntry = vFile.getFileName().toString();
                        if (Files.isDirectory(vFile)) {
                            // A resource folder of a part: its files go to the root of the bundle.
                            try (Stream<Path> vFiles = Files.walk(vFile)) {
                                for (Path vResource : (Iterable<Path>) vFiles.filter(Files::isRegularFile).sorted()::iterator) {
                                    String vPath = vFile.relativize(vResource).toString().replace(File.separatorChar, '/');
                                    if (vPath.contains("/")
                                        && pPackages.contains(vPath.substring(0, vPath.lastIndexOf('/')).replace('/', '.'))) {
                                        // Packed with its package already.
                                        continue;
                                    }
                                    vOut.putNextEntry(new JarEntry(vPath));
                                    Files.copy(vResource, vOut);
                                    vOut.closeEntry();
                                }
                            }
                            continue;
                        }
                    }
                    if (Files.isRegularFile(vFile)) {
                        vOut.putNextEntry(new JarEntry(vEntry));
                        Files.copy(vFile, vOut);
                        vOut.closeEntry();
                    }
                }
            }
        }
    }

    /**
     * Gives a jar without OSGi headers a symbolic name and exports all its packages.
     *
     * @return The symbolic name of the bundle.
     */
    private static String wrapIfPlain(Path pJar) throws IOException {
        Manifest vOld;
        TreeSet<String> vPackages = new TreeSet<>();
        Map<String, byte[]> vEntries = new TreeMap<>();
        try (JarFile vJar = new JarFile(pJar.toFile())) {
            vOld = vJar.getManifest() == null ? new Manifest() : vJar.getManifest();
            String vName = vOld.getMainAttributes().getValue("Bundle-SymbolicName");
            if (vName != null) {
                return vName.split(";")[0].trim();
            }
            for (Enumeration<JarEntry> vAll = vJar.entries(); vAll.hasMoreElements();) {
                JarEntry vEntry = vAll.nextElement();
                String vPath = vEntry.getName();
                if (vEntry.isDirectory() || vPath.equals("META-INF/MANIFEST.MF")
                    || vPath.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) {
                    continue;
                }
                if (vPath.endsWith(".class") && vPath.contains("/") && !vPath.startsWith("META-INF/")) {
                    vPackages.add(vPath.substring(0, vPath.lastIndexOf('/')).replace('/', '.'));
                }
                try (InputStream vIn = vJar.getInputStream(vEntry)) {
                    vEntries.put(vPath, vIn.readAllBytes());
                }
            }
        }
        String vFileName = pJar.getFileName().toString();
        Matcher vMatcher = VERSION.matcher(vFileName);
        boolean vVersioned = vMatcher.find();
        String vSymbolicName = vVersioned ? vFileName.substring(0, vMatcher.start()) : vFileName.replace(".jar", "");
        // The Eclipse CSS bundles require batik under the names that Eclipse gives it.
        if (vSymbolicName.startsWith("batik-")) {
            vSymbolicName = "org.apache.batik." + vSymbolicName.substring(6).replace('-', '.');
        }
        String vVersion = vVersioned ? vMatcher.group(1) + "." + (vMatcher.group(2) == null ? "0" : vMatcher.group(2))
            + "." + (vMatcher.group(3) == null ? "0" : vMatcher.group(3)) : "0.0.0";
        Attributes vMain = vOld.getMainAttributes();
        vMain.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        vMain.putValue("Bundle-ManifestVersion", "2");
        vMain.putValue("Bundle-SymbolicName", vSymbolicName);
        vMain.putValue("Bundle-Version", vVersion);
        if ("httpclient-win".equals(vSymbolicName)) {
            // Its classes (WinHttpClients) complete httpclient's org.apache.http.impl.client: one
            // package can be wired to one bundle only, so it joins httpclient as a fragment.
            vMain.putValue("Fragment-Host", "httpclient");
        }
        if ("xmlpull".equals(vSymbolicName)) {
            // Its factory finds the parser through a service file that mxparser holds, with its own
            // class loader: it joins mxparser as a fragment, so that both share one.
            vMain.putValue("Fragment-Host", "mxparser");
        }
        if (!vPackages.isEmpty()) {
            vMain.putValue("Export-Package", vPackages.stream().map(pPackage -> pPackage + ";version=\"" + vVersion + "\"")
                .reduce((pA, pB) -> pA + "," + pB).get());
        }
        vMain.putValue("DynamicImport-Package", "*");
        vOld.getEntries().clear();
        ByteArrayOutputStream vBytes = new ByteArrayOutputStream();
        try (JarOutputStream vOut = new JarOutputStream(vBytes, vOld)) {
            for (Map.Entry<String, byte[]> vEntry : vEntries.entrySet()) {
                vOut.putNextEntry(new JarEntry(vEntry.getKey()));
                vOut.write(vEntry.getValue());
                vOut.closeEntry();
            }
        }
        try (OutputStream vOut = Files.newOutputStream(pJar)) {
            vOut.write(vBytes.toByteArray());
        }
        return vSymbolicName;
    }
}
