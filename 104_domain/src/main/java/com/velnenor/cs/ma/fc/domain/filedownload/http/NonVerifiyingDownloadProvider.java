/*
 * Implements VerifiedDownloadProvider with no checking: file input opens a plain FileInputStream,
 * given streams pass through unchanged, and isValid always returns true, so downloads assembled
 * with it never fail the corruption check.
 */
package com.velnenor.cs.ma.fc.domain.filedownload.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NonVerifiyingDownloadProvider implements VerifiedDownloadProvider {

  @Override
  public InputStream getChecksumInputStream(File pFile) throws IOException {
    // Each call opens a new stream that the caller must close.
    return new FileInputStream(pFile);
  }

  @Override
  public OutputStream getChecksumOutputStream(OutputStream pOutputStream) {
    return pOutputStream;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public InputStream getChecksumInputStream(InputStream pInputStream) {
    return pInputStream;
  }
}
