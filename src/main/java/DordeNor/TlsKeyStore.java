/*
 * Wraps a TlsEngine and exposes its settings, certificate properties and traffic calls through one
 * object, while also serving as the engine's event handler. The constructor creates the engine
 * with this object as its handler and applies client-mode defaults. Setters forward to the engine,
 * and certificate accessors go through the engine's current certificate object. Forwarding methods
 * that catch CryptoException2 rethrow it wrapped in a new CryptoException2. Engine events come
 * back through the on* methods and are passed to the listener when one is set; with no listener
 * they are dropped.
 */
package DordeNor;

public class TlsKeyStore implements TlsEventHandler {
   /**
    * Created once in the constructor and used by every accessor; dispose is the only method that
    * checks it for null.
    */
   private TlsEngine engine = null;
   /**
    * Optional receiver of engine events; it may be null and can be replaced at any time with
    * setListener.
    */
   private TlsListener listener = null;

   public TlsKeyStore() {
      this((TlsListener)null);
   }

   public TlsKeyStore(TlsListener listener) {
      // A null owner makes the engine use this object as its owner.
      this(listener, (Object)null);
   }

   public TlsKeyStore(TlsListener listener, Object owner) {
      this.listener = listener;

      try {
         // The engine gets this object as its event handler, so it calls back into the on* methods
         // below.
         this.engine = new TlsEngine(this, owner == null ? this : owner);
         // True only while the defaults below are applied; it is set back to false after the try
         // block.
         this.engine.proxyUser = true;
         this.engine.setLogging(false);
         this.engine.setActive(true);
         // Client mode by default; setServerMode can change it later.
         this.engine.setServerMode(false);
         // The comma-separated lists below are passed to the engine as given, and each can be
         // replaced later with the matching setter.
         this.engine.setCipherSuites("*");
         this.engine.setEnabledProtocols(65535);
         this.engine.setSignatureAlgorithms("sha1-rsa,sha1-dsa,sha1-ecdsa,sha224-rsa,sha224-dsa,sha224-ecdsa,sha256-rsa,sha256-dsa,sha256-ecdsa,sha384-rsa,sha384-dsa,sha384-ecdsa,sha512-rsa,sha512-dsa,sha512-ecdsa");
         this.engine.setEcCurves("ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1");
         this.engine.setKeyShareGroups("ecdhe_secp256r1,ecdhe_secp384r1,ffdhe_2048,ffdhe_3072");
         this.engine.setSignatureSchemes("rsa_pss_sha256,rsa_pss_sha384,rsa_pss_sha512,rsa_pkcs1_sha256,rsa_pkcs1_sha384,rsa_pkcs1_sha512,ecdsa_secp256r1_sha256,ecdsa_secp384r1_sha384,ecdsa_secp521r1_sha512");
         this.engine.setSupportedGroups("ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1,ffdhe_2048,ffdhe_3072,ffdhe_4096,ffdhe_6144,ffdhe_8192");
      } catch (CryptoException2 ex) {
      }

      // Runs whether or not setup threw, because the catch swallows CryptoException2.
      this.engine.proxyUser = false;
   }

   public void setListener(TlsListener listener) {
      // Takes effect for the next event, since each callback reads the field at the time it runs.
      this.listener = listener;
   }

   public boolean isActive() {
      return this.engine.isActive();
   }

   public void setActive(boolean value) {
      try {
         this.engine.setActive(value);
      } catch (CryptoException2 ex) {
         // Callers receive a new CryptoException2 that carries the caught one; the same pattern
         // repeats in every setter below.
         throw new CryptoException2(ex);
      }
   }

   public boolean isServerMode() {
      return this.engine.isServerMode();
   }

   public void setServerMode(boolean value) {
      try {
         this.engine.setServerMode(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void clearCertificate() {
      try {
         // Leaves the engine with no certificate, unlike resetCertificate, which installs an empty
         // Certificate2.
         this.engine.setCertificate((Certificate2)null);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void resetCertificate() {
      try {
         this.engine.setCertificate(new Certificate2());
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void setCertificate(String store) {
      try {
         this.engine.setCertificate(new Certificate2(store));
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void setCertificate(byte[] store) {
      try {
         // The array is cloned so that later changes by the caller do not reach the engine's
         // certificate; a null array is passed on as null.
         this.engine.setCertificate(new Certificate2(store != null ? store.clone() : null));
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   /**
    * Builds the certificate from a store type code, a path, a password and one alias; the codes
    * are the ones named in getCertStoreTypeName.
    */
   public void setCertificate(int storeType, String storePath, String password, String curAlias) {
      try {
         this.engine.setCertificate(new Certificate2(storeType, storePath, password, curAlias));
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   /**
    * Same as the four-argument form, but with separate private and public key aliases.
    */
   public void setCertificate(int storeType, String storePath, String password, String privAlias, String pubAlias) {
      try {
         this.engine.setCertificate(new Certificate2(storeType, storePath, password, privAlias, pubAlias));
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void setCertificate(int storeType, String storePassword, String privKeyStore, byte[] pubKeyStore) {
      try {
         // Only the byte array is cloned; the strings are immutable and are passed as given.
         this.engine.setCertificate(new Certificate2(storeType, storePassword, privKeyStore, pubKeyStore != null ? pubKeyStore.clone() : null));
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void setCertificate(int storeType, byte[] storeData, String storePass, String keyPass) {
      try {
         // Store data is cloned here for the same reason as in setCertificate(byte[]).
         this.engine.setCertificate(new Certificate2(storeType, storeData != null ? storeData.clone() : null, storePass, keyPass));
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void setCertificate(int storeType, byte[] storeData, String storePass, String privAlias, String pubAlias) {
      try {
         this.engine.setCertificate(new Certificate2(storeType, storeData != null ? storeData.clone() : null, storePass, privAlias, pubAlias));
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void setCertificate(int storeType, byte[] storeData, String storePass, byte[] privStoreData) {
      try {
         this.engine.setCertificate(new Certificate2(storeType, storeData != null ? storeData.clone() : null, storePass, privStoreData != null ? privStoreData.clone() : null));
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public String getCertEncoded() {
      // Reads from the engine's current certificate, so the getters below reflect whatever the
      // last setCertificate or setCert* call installed or changed.
      return this.engine.getCertificate().getEncodedText();
   }

   public byte[] getCertEncodedBytes() {
      // Returns the array from the certificate as it is; unlike the setter inputs, it is not
      // cloned here.
      return this.engine.getCertificate().getEncoded();
   }

   public void setCertEncoded(byte[] value) {
      try {
         // Cloned so that the caller keeps sole use of its own array.
         this.engine.getCertificate().setEncoded(value != null ? value.clone() : null);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void setCertEncoded(byte[] value, int offset, int count) {
      try {
         // Copies count bytes, starting at offset, into a new array before handing them on.
         this.engine.getCertificate().setEncoded(EncodingUtil.copyRange(value, offset, count));
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void setCertEncoded(String value) {
      try {
         // getBytes uses the platform default charset; a null value throws NullPointerException,
         // which this catch does not handle.
         this.engine.getCertificate().setEncoded(value.getBytes());
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public String getCertEffectiveDate() {
      return this.engine.getCertificate().getEffectiveDate();
   }

   public String getCertExtendedKeyUsage() {
      return this.engine.getCertificate().getExtendedKeyUsage();
   }

   public void setCertExtendedKeyUsage(String value) {
      try {
         this.engine.getCertificate().setExtendedKeyUsage(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public String getCertExpirationDate() {
      return this.engine.getCertificate().getExpirationDate();
   }

   public String getCertFingerprint() {
      return this.engine.getCertificate().getFingerprint();
   }

   public String getCertIssuer() {
      return this.engine.getCertificate().getIssuer();
   }

   public void setCertIssuer(String value) {
      try {
         this.engine.getCertificate().setIssuer(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public String getCertPrivateKey() {
      // Returns the text form of the private key as produced by the certificate object, next to
      // the availability check below.
      return this.engine.getCertificate().getPrivateKeyText();
   }

   public boolean isCertPrivateKeyAvailable() {
      return this.engine.getCertificate().isPrivateKeyAvailable();
   }

   public String getCertPrivateKeyContainer() {
      return this.engine.getCertificate().getPrivateKeyContainer();
   }

   public String getCertPublicKey() {
      return this.engine.getCertificate().getPublicKeyText();
   }

   public String getCertPublicKeyAlgorithm() {
      return this.engine.getCertificate().getPublicKeyAlgorithm();
   }

   public void setCertPublicKeyAlgorithm(String value) {
      try {
         this.engine.getCertificate().setPublicKeyAlgorithm(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public int getCertPublicKeyLength() {
      return this.engine.getCertificate().getPublicKeyLength();
   }

   public String getCertSerialNumber() {
      return this.engine.getCertificate().getSerialNumber();
   }

   public String getCertSignatureAlgorithm() {
      return this.engine.getCertificate().getSignatureAlgorithm();
   }

   public byte[] getCertStore() {
      return this.engine.getCertificate().getStore();
   }

   public void setCertStore(byte[] value) {
      try {
         // Cloned for the same reason as in setCertEncoded.
         this.engine.getCertificate().setStore(value != null ? value.clone() : null);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void setCertStore(byte[] value, int offset, int count) {
      try {
         // Same range copy as setCertEncoded, applied to the store bytes.
         this.engine.getCertificate().setStore(EncodingUtil.copyRange(value, offset, count));
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void setCertStore(String value) {
      try {
         // Converts text with the platform default charset, like setCertEncoded(String).
         this.engine.getCertificate().setStore(value.getBytes());
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public String getCertStorePassword() {
      return this.engine.getCertificate().getStorePassword();
   }

   public void setCertStorePassword(String value) {
      try {
         this.engine.getCertificate().setStorePassword(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public int getCertStoreType() {
      return this.engine.getCertificate().getStoreType();
   }

   /**
    * Turns the numeric store type into its name; this table must stay in step with
    * setCertStoreTypeName. Example: type 3 gives PFXBLOB.
    */
   public String getCertStoreTypeName() {
      try {
         int storeType = this.getCertStoreType();
         switch(storeType) {
         case 0:
            return "USER";
         case 1:
            return "MACHINE";
         case 2:
            return "PFXFILE";
         case 3:
            return "PFXBLOB";
         case 4:
            return "JKSFILE";
         case 5:
            return "JKSBLOB";
         case 6:
            return "PEMKEY_FILE";
         case 7:
            return "PEMKEY_BLOB";
         case 8:
            return "PUBLIC_KEY_FILE";
         case 9:
            return "PUBLIC_KEY_BLOB";
         case 10:
            return "SSHPUBLIC_KEY_BLOB";
         case 11:
            return "P7BFILE";
         case 12:
            return "P7BBLOB";
         case 13:
            return "SSHPUBLIC_KEY_FILE";
         case 14:
            return "PPKFILE";
         case 15:
            return "PPKBLOB";
         case 16:
            return "XMLFILE";
         case 17:
            return "XMLBLOB";
         case 18:
            return "JWKFILE";
         case 19:
            return "JWKBLOB";
         default:
            // Thrown for any code outside 0 to 19, then caught below and rethrown wrapped.
            throw new CryptoException2("The Enum value '" + storeType + "' is invalid.");
         }
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void setCertStoreType(int value) {
      try {
         this.engine.getCertificate().setStoreType(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void setCertStoreTypeName(String value) {
      try {
         if (value == null) {
            // Null is rejected first, because equalsIgnoreCase is called on the value.
            throw new CryptoException2("The Enum string value can't be null.");
         } else {
            // Names are compared ignoring case, so "pfxblob" sets type 3 just as "PFXBLOB" does.
            if (value.equalsIgnoreCase("USER")) {
               this.setCertStoreType(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
               this.setCertStoreType(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
               this.setCertStoreType(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
               this.setCertStoreType(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
               this.setCertStoreType(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
               this.setCertStoreType(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
               this.setCertStoreType(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
               this.setCertStoreType(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
               this.setCertStoreType(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
               this.setCertStoreType(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
               this.setCertStoreType(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
               this.setCertStoreType(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
               this.setCertStoreType(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
               this.setCertStoreType(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
               this.setCertStoreType(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
               this.setCertStoreType(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
               this.setCertStoreType(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
               this.setCertStoreType(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
               this.setCertStoreType(18);
            } else {
               // JWKBLOB is the last name checked; any other string is rejected before the store
               // type changes.
               if (!value.equalsIgnoreCase("JWKBLOB")) {
                  throw new CryptoException2("The Enum string value '" + value + "' is invalid.");
               }

               this.setCertStoreType(19);
            }

         }
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public String getCertSubjectAltNames() {
      return this.engine.getCertificate().getSubjectAltNames();
   }

   public void setCertSubjectAltNames(String value) {
      try {
         this.engine.getCertificate().setSubjectAltNames(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public String getCertThumbprintMd5() {
      return this.engine.getCertificate().getThumbprintMd5();
   }

   public String getCertThumbprintSha1() {
      return this.engine.getCertificate().getThumbprintSha1();
   }

   public String getCertThumbprintSha256() {
      return this.engine.getCertificate().getThumbprintSha256();
   }

   public String getCertUsage() {
      return this.engine.getCertificate().getUsage();
   }

   public String getCertSubject() {
      return this.engine.getCertificate().getSubject();
   }

   public void setCertSubject(String value) {
      try {
         this.engine.getCertificate().setSubject(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public int getCertUsageFlags() {
      return this.engine.getCertificate().getUsageFlags();
   }

   /**
    * The int is passed to the certificate unchanged; getCertUsage gives the text form read from
    * the certificate.
    */
   public void setCertUsageFlags(int value) {
      try {
         this.engine.getCertificate().setUsageFlags(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public String getCertVersion() {
      return this.engine.getCertificate().getVersion();
   }

   public boolean isHandshakeComplete() {
      return this.engine.isHandshakeComplete();
   }

   public String getCipherSuites() {
      return this.engine.getCipherSuites();
   }

   /**
    * Replaces the constructor's default of all suites.
    */
   public void setCipherSuites(String value) {
      try {
         this.engine.setCipherSuites(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public int getEnabledProtocols() {
      return this.engine.getEnabledProtocols();
   }

   /**
    * Replaces the value set in the constructor; the int is passed to the engine unchanged.
    */
   public void setEnabledProtocols(int value) {
      try {
         this.engine.setEnabledProtocols(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public String getSignatureAlgorithms() {
      return this.engine.getSignatureAlgorithms();
   }

   public void setSignatureAlgorithms(String value) {
      try {
         this.engine.setSignatureAlgorithms(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public String getEcCurves() {
      return this.engine.getEcCurves();
   }

   public void setEcCurves(String value) {
      try {
         this.engine.setEcCurves(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public String getKeyShareGroups() {
      return this.engine.getKeyShareGroups();
   }

   public void setKeyShareGroups(String value) {
      try {
         this.engine.setKeyShareGroups(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public String getSignatureSchemes() {
      return this.engine.getSignatureSchemes();
   }

   public void setSignatureSchemes(String value) {
      try {
         this.engine.setSignatureSchemes(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public String getSupportedGroups() {
      return this.engine.getSupportedGroups();
   }

   public void setSupportedGroups(String value) {
      try {
         this.engine.setSupportedGroups(value);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public String resolveHost(String hostName) {
      try {
         // Host resolution is delegated entirely to the engine.
         return this.engine.resolveHost(hostName);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void receive(byte[] data, int sliceOff, int sliceLen, int flags) {
      try {
         // Passes the slice from sliceOff of length sliceLen, together with the flags, to the
         // engine; the array is not copied here.
         this.engine.receive(data, sliceOff, sliceLen, flags);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void send(byte[] data, int sliceOff, int sliceLen) {
      try {
         // Uses the same slice convention as receive.
         this.engine.send(data, sliceOff, sliceLen);
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void start() {
      try {
         // start and stop drive the engine's session, and their failures come back wrapped like
         // the setters'.
         this.engine.start();
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void stop() {
      try {
         this.engine.stop();
      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void dispose() {
      try {
         // Skips disposal when no engine was assigned.
         if (this.engine != null) {
            this.engine.dispose();
         }

      } catch (CryptoException2 ex) {
         throw new CryptoException2(ex);
      }
   }

   public void onDataIn(byte[] data, int sliceOff, int sliceLen) {
      // Each callback checks the listener on every call, so events raised while no listener is set
      // are ignored.
      if (this.listener != null) {
         this.listener.onDataIn(data, sliceOff, sliceLen);
      }
   }

   public void onConnect(int port, String host) {
      if (this.listener != null) {
         this.listener.onConnect(port, host);
      }
   }

   public void onServerAuthentication(byte[] value, String cn, String algorithm, String thumbprint, boolean[] trustState) {
      if (this.listener != null) {
         // trustState is the same array the engine passed in, so a listener that writes into it
         // changes what the engine sees after this returns.
         this.listener.onServerAuthentication(value, cn, algorithm, thumbprint, trustState);
      }
   }

   public void onReady() {
      if (this.listener != null) {
         this.listener.onReady();
      }
   }

   public void onDataOut(byte[] data, int sliceOff, int sliceLen) {
      if (this.listener != null) {
         this.listener.onDataOut(data, sliceOff, sliceLen);
      }
   }

   public void onClosed() {
      if (this.listener != null) {
         this.listener.onClosed();
      }
   }

   public void onClientAuthentication(byte[] value, String cn, String algorithm, String thumbprint, boolean[] trustState) {
      if (this.listener != null) {
         // Same pass-through as server authentication, for the client side.
         this.listener.onClientAuthentication(value, cn, algorithm, thumbprint, trustState);
      }
   }

   public void onStatus(String info) {
      if (this.listener != null) {
         this.listener.onStatus(info);
      }
   }
}
