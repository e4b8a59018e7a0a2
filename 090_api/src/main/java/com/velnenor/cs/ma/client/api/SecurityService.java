/*
 * Declares a trust-manager lookup, a lookup of key file paths and a pinning switch, plus two key
 * sets given as enums. Both enums share the PublicKeys interface, and each of their constants
 * holds the resource path of one PEM file.
 */
package com.velnenor.cs.ma.client.api;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

public interface SecurityService {

  X509TrustManager getX509TrustManager(List<String> pPublicKeyBase64List);

  Set<Path> getUaPublicKeyPaths() throws IOException;

  /**
   * Enable certificate pinning
   */
  void enablePinning();

  /**
   * Lets code walk any key set the same way: getEnumValues returns every constant of the
   * implementing enum, and getValue gives one constant's path.
   */
  interface PublicKeys {
    String getValue();
    PublicKeys[] getEnumValues();
  }

  /**
   * Two paths; iterating getEnumValues yields them in declaration order.
   */
  enum EssCdnPublicKeys implements PublicKeys {
    PUBLIC_KEY1_ESS_CDN_LEAF("src/main/resources/public-key-ess.pem"),
    PUBLIC_KEY2_ESS_CDN_LEAF("src/main/resources/public-key-ess-old.pem");

    private String aPublicKey;

    EssCdnPublicKeys(String pPublicKey) {
      aPublicKey = pPublicKey;
    }

    @Override
    public String getValue() {
      return aPublicKey;
    }

    @Override
    public EssCdnPublicKeys[] getEnumValues() {
      return values();
    }
  }

  /**
   * Three paths; values() returns them in declaration order, so callers see KEY1 first.
   */
  enum UpdateApplicationPublicKeys implements PublicKeys{
    PUBLIC_KEY1_UA("src/main/resources/public-key-ua.pem"),
    PUBLIC_KEY2_UA("src/main/resources/public-key-ua-new.pem"),
    PUBLIC_KEY3_UA("src/main/resources/public-key-ua-old.pem");

    private String aUpdateApplicationPublicKey;

    UpdateApplicationPublicKeys(String pUpdateApplicationPublicKey) {
      aUpdateApplicationPublicKey = pUpdateApplicationPublicKey;
    }

    @Override
    public String getValue() {
      return aUpdateApplicationPublicKey;
    }

    @Override
    public UpdateApplicationPublicKeys[] getEnumValues() {
      return values();
    }

  }
}
