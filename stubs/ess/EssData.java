/*
 * Stand-in for the ESS server: the data folder that it answers from, read on every request so that
 * edits apply at once.
 */
package ess;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * The data folder of the stand-in:
 * <ul>
 * <li>{@code server.properties}: what the server tells about itself, what clients that do not log in
 * may reach, and the password rules;</li>
 * <li>{@code users/<name>.properties}: one file per user (password, state, authorities, access
 * areas, password expiry); a password change is written back to it, a new user gets a new file;</li>
 * <li>{@code products.xml}, {@code securitystates.xml}: the catalog as the server sends it; the time
 * a file was last changed is its Last-Modified time.</li>
 * </ul>
 */
class EssData {

    static final String PRODUCTS = "products.xml";
    static final String SECURITY_STATES = "securitystates.xml";

    private final Path aFolder;

    EssData(Path pFolder) {
        aFolder = pFolder;
    }

    /**
     * @return the settings of server.properties
     */
    Properties getSettings() throws IOException {
        return load(aFolder.resolve("server.properties"));
    }

    /**
     * @return the file of the folder with the given name
     */
    Path getFile(String pName) {
        return aFolder.resolve(pName);
    }

    /**
     * @return the user of that name, or null if the folder has none
     */
    synchronized UserAccount getUser(String pName) throws IOException {
        Path vFile = getUserFile(pName);
        if (vFile == null || !Files.isRegularFile(vFile)) {
            return null;
        }
        return new UserAccount(pName, load(vFile));
    }

    /**
     * Writes the new password of the user to its file, with its new expiry date (the maximum age of
     * server.properties from today), and clears a state that asked for the change. The other lines of
     * the file stay as they are.
     */
    synchronized void changePassword(UserAccount pUser, String pPassword) throws IOException {
        LocalDate vExpires = LocalDate.now(ZoneOffset.UTC)
            .plusDays(Long.parseLong(getSettings().getProperty("password.max.age.days", "90").trim()));
        Path vFile = getUserFile(pUser.getName());
        List<String> vLines = new ArrayList<>(Files.readAllLines(vFile, StandardCharsets.ISO_8859_1));
        setValue(vLines, UserAccount.PASSWORD, escape(pPassword));
        setValue(vLines, UserAccount.PASSWORD_EXPIRES, vExpires.toString());
        if (pUser.isPasswordChangeRequired()) {
            setValue(vLines, UserAccount.STATE, UserAccount.ACTIVE);
        }
        Files.write(vFile, vLines, StandardCharsets.ISO_8859_1);
    }

    /**
     * Writes the file of a new user: the given values, in their order.
     *
     * @return the id of the new user, the number of users then; -1 if the name is taken or is not a
     *         plain user name
     */
    synchronized long addUser(String pName, Map<String, String> pValues) throws IOException {
        Path vFile = getUserFile(pName);
        if (vFile == null || Files.exists(vFile)) {
            return -1;
        }
        List<String> vLines = new ArrayList<>();
        vLines.add("# Registered through the servlet server's user registration.");
        pValues.forEach((pKey, pValue) -> vLines.add(pKey + "=" + escape(pValue == null ? "" : pValue)));
        Files.write(vFile, vLines, StandardCharsets.ISO_8859_1, StandardOpenOption.CREATE_NEW);
        try (Stream<Path> vUsers = Files.list(vFile.getParent())) {
            return vUsers.count();
        }
    }

    /**
     * Only plain user names map to a file, so a name cannot reach outside the users folder.
     */
    private Path getUserFile(String pName) {
        if (pName == null || !pName.matches("[A-Za-z0-9_.-]+")) {
            return null;
        }
        return aFolder.resolve("users").resolve(pName + ".properties");
    }

    private static void setValue(List<String> pLines, String pKey, String pValue) {
        for (int vI = 0; vI < pLines.size(); vI++) {
            if (pLines.get(vI).trim().matches(java.util.regex.Pattern.quote(pKey) + "\\s*[=:].*")) {
                pLines.set(vI, pKey + "=" + pValue);
                return;
            }
        }
        pLines.add(pKey + "=" + pValue);
    }

    /**
     * Escapes what a properties file would read otherwise: backslashes, leading blanks and
     * characters outside ISO 8859-1.
     */
    private static String escape(String pValue) {
        StringBuilder vEscaped = new StringBuilder();
        for (char vChar : pValue.toCharArray()) {
            if (vChar == '\\') {
                vEscaped.append("\\\\");
            } else if (vChar > 0xff || (vChar == ' ' && vEscaped.length() == 0)) {
                vEscaped.append(String.format("\\u%04x", (int) vChar));
            } else {
                vEscaped.append(vChar);
            }
        }
        return vEscaped.toString();
    }

    static Properties load(Path pFile) throws IOException {
        Properties vProperties = new Properties();
        try (Reader vReader = Files.newBufferedReader(pFile, StandardCharsets.ISO_8859_1)) {
            vProperties.load(vReader);
        }
        return vProperties;
    }

    /**
     * @return the comma-separated values of a setting, without blanks
     */
    static List<String> getList(Properties pProperties, String pKey) {
        List<String> vValues = new ArrayList<>();
        for (String vValue : Arrays.asList(pProperties.getProperty(pKey, "").split(","))) {
            if (!vValue.isBlank()) {
                vValues.add(vValue.trim());
            }
        }
        return vValues;
    }
}
