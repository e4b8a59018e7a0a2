/*
 * Reads and writes a line-based settings file in which a line starting with '-' names an option
 * and later non-dash lines may give its value. readFile turns the file into Option objects in file
 * order. writeFile replaces the whole file with one list of options and values, then a second list
 * written as names only. Both methods lock on the parser instance.
 */
package com.velnenor.cs.ma3.serviceclient.core.inifile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class IniFileParser {

    public final static String DEFAULT_INI_FILE_NAME = "Emma.ini";

    private String aFileName;

    public IniFileParser(String pFileName) {
        this.aFileName = pFileName;
    }

    public IniFileParser() {
        this.aFileName = DEFAULT_INI_FILE_NAME;
    }

    public String getFilePath() {
        return new File(aFileName).getAbsolutePath();
    }

    public synchronized List<Option> readFile() throws IOException {

        List<Option> vOptionList = new LinkedList<>();
        String vOption = null;
        String vValue = null;

        final BufferedReader vBufferedReader = new BufferedReader(new FileReader(aFileName));
        try {
            String vLine;

            // Lines starting with '-' are option names; the last following line is taken as its value
            while ((vLine = vBufferedReader.readLine()) != null) {
                // The name keeps its leading '-'. Lines before the first dash line are dropped
                // because no option is open yet. For example, "-a", "x", "y", "-b" gives a=y and b
                // with no value.
                if (vLine.startsWith("-")) {
                    if (vOption != null) {
                        vOptionList.add(new Option(vOption, vValue));
                    }
                    vOption = vLine;
                    vValue = null;
                }
                else {
                    if (vOption != null) {
                        vValue = vLine;
                    }
                }
            }

            // Adds the last open option. An empty file, or one with no dash line, yields an empty
            // list.
            if (vOption != null) {
                vOptionList.add(new Option(vOption, vValue));
            }

        }
        finally {
            vBufferedReader.close();
        }

        return vOptionList;
    }

    public synchronized void writeFile(List<Option> pOptionList,
                                       List<Option> pVMOptionList) throws IOException {

        // FileWriter truncates any existing content.
        BufferedWriter vWriter = new BufferedWriter(new FileWriter(aFileName));
        try {

            for (int vI = 0; vI < pOptionList.size(); vI++) {
                Option vOption = pOptionList.get(vI);
                // The newline goes before each entry after the first, so the file has no trailing
                // line break.
                if (vI > 0) {
                    vWriter.newLine();
                }
                vWriter.write(vOption.getName());
                if (vOption.hasValue()) {
                    vWriter.newLine();
                    vWriter.write(vOption.getValue());
                }
            }

            // Each name is preceded by a newline and its value is not written. If the first list
            // is empty, the file starts with a blank line.
            for (int vI = 0; vI < pVMOptionList.size(); vI++) {
                Option vOption = pVMOptionList.get(vI);
                vWriter.newLine();
                vWriter.write(vOption.getName());
            }

        }
        finally {
            vWriter.close();
        }

    }

    public boolean fileExists() {
        return new File(aFileName).exists();
    }

}
