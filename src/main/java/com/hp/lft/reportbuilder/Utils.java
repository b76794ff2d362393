/*
 * File helpers for the report: readFromFile returns UTF-8 text with byte order marks stripped and
 * line endings normalized, and generateFile writes UTF-8 text preceded by one.
 */
package com.hp.lft.reportbuilder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

class Utils {

    static Utils utils = null;

    static Utils getUtilsInstance() {
        if (utils == null)
            return new Utils();
        else
            return utils;
    }

    /**
     * Open or read failures are printed and give an empty string; every line, the last included,
     * ends with the platform separator.
     */
    public String readFromFile(String filePath) throws IOException {

        StringBuilder buf = new StringBuilder();

        try (BufferedReader reader = Files.newBufferedReader(Paths.get(filePath), Charset.forName("UTF-8"))) {

            String str;

            while ((str = reader.readLine()) != null) {

                if (str.startsWith("\uFEFF"))
                    str = str.replace("\uFEFF", "");

                if (str.startsWith("\uEFBBBF"))
                    str = str.replace("\uEFBBBF", "");

                buf.append(str).append(System.lineSeparator());
            }

            return buf.length() > 0 && buf.charAt(0) == 65279 ? buf.substring(1) : buf.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    public void generateFile(String filePath, String content) throws FileNotFoundException, UnsupportedEncodingException {

        PrintWriter writer = null;

        try {
            writer = new PrintWriter(filePath, "UTF-8");
            // The leading U+FEFF is a UTF-8 byte order mark that readFromFile strips again;
            // println also adds a trailing line separator.
            writer.println("\uFEFF" + content);
        } finally {
            if (writer != null)
                writer.close();
        }
    }
}
