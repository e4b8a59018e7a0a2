package com.velnenor.cs.ma.fc.domain.filedownload.http;

import com.velnenor.cs.generic.stream.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class HtmlFileChecker {

  /**
   * Returns if the contents of the provided file looks like an HTML file.
   *
   * @param pFile The file to check.
   * @return true if it looks like HTML, false otherwise.
   * @throws IOException If there's an IO error.
   */
  static boolean isContentsHtml(File pFile) throws IOException {
    String vFirstChars = getFirstCharacters(pFile);
    return isContentsHtml(vFirstChars);
  }

  /**
   * Gets the first N characters of the specified file.
   *
   * @param pFile The file to get characters from.
   * @return The first N characters of pFile.
   * @throws IOException If there's an IO error.
   */
  static String getFirstCharacters(File pFile) throws IOException {
    // A single read may return fewer than 500 bytes even when the file is longer.
    byte[] vStartBytes = new byte[500]; // Get the first 500 characters.
    FileInputStream vIn = new FileInputStream(pFile);
    try {
      int vRead = vIn.read(vStartBytes);
      if (vRead < 0) {
        // Empty file
        return "";
      }
      // Decoded with the platform default charset.
      return new String(vStartBytes, 0, vRead);
    } finally {
      StreamUtils.closeQuietly(vIn);
    }
  }

  /**
   * Examines the provided string to see if it looks like an HTML file.
   *
   * @param pContents The contents to examine.
   * @return Whether pContents looks like an HTML file.
   */
  static boolean isContentsHtml(String pContents) {
    String vStartText = pContents.trim().toLowerCase();
    // Only a literal "<html>" tag matches; a tag with attributes, such as "<html lang=...>", is
    // not found.
    if (vStartText.indexOf("<html>") > -1) {
      return true;
    }
    return false;
  }

  private HtmlFileChecker() {
  }

}
