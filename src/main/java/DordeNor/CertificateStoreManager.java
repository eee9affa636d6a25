/*
 * Manages a certificate store, held as bytes with a password and a store-type code, and a
 * currently selected certificate that most operations read or replace. Listing and chain retrieval
 * go through runAction, which marks the object busy under the shared lock, fills outputBuffer
 * through the add and logCertificateHex callbacks, and then restores the selection and idle state.
 * createStoreWriter picks the store reader or writer from the type code. The selected certificate
 * can be saved as public-key output or exported with its private key, in the format named first in
 * outputFormats or exportFormats. Named configuration entries read and set these values through
 * getProperty, and many operations only throw a not-available error.
 */
package DordeNor;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

/**
 * CertificateStoreManager is used to provide access to a certificate store.
 */
public class CertificateStoreManager extends ByteArrays implements CertificateSink {
  /**
   * Code of the action now running, where 0 means idle. checkNotBusy, runAction and interrupt read
   * and write it under lock.
   */
  private int runState = 0;
  /**
   * runAction saves and restores this selection around each action. Saving, exporting, deleting
   * and the JWK settings require it to be non-null.
   */
  private Certificate2 currentCert = null;
  protected String storeLocation = "";
  /**
   * createStoreWriter maps this code to a reader or writer class. The initial value 4 leads to
   * JksStoreWriter.
   */
  protected int storeType = 4;
  /**
   * Raw store contents, loaded together with password into every store writer. setStoreDataRange
   * replaces it with the result of ByteCopier.copyRange for the given range.
   */
  protected byte[] storeData = EMPTY_BYTES;
  protected String password = "";
  /**
   * When non-empty, it protects the private key entry in preference to the export password or the
   * certificate password.
   */
  protected String keyPassword = "";
  /**
   * Collects tab-separated text lines from add and logCertificateHex. listCertificates and
   * getCertificateChainText create a fresh buffer before each run.
   */
  private StringBuffer outputBuffer = null;
  /**
   * Passed to createCertificate, together with validityOffset. Both are read and set through the
   * CertValidityTime and CertValidityOffset settings.
   */
  private int validityDays = 365;
  private int validityOffset = 0;
  private String signatureAlgorithm = "SHA256";
  private String publicKeyAlgorithm = "RSA";
  /**
   * Passed to createCertificate. Whenever a certificate is selected, getCertificateList replaces
   * it with that certificate's list.
   */
  private Vector certificateList = new Vector();
  /**
   * createCertificate passes this field as well as its own keyLength parameter. CertKeyLength
   * reads and sets it.
   */
  private int keyLength = 1024;
  /**
   * The first element picks the save format. For SSH2PublicKey, a second element, if present, is
   * parsed as the line width of the armoured text.
   */
  private String[] outputFormats = {"PEM"};
  /**
   * The first element picks the export format. An empty name is handled like PFX.
   */
  private String[] exportFormats = {"PFX"};
  private String certComment = "";
  /**
   * Kept after each export so that the ExportedCert setting can return it.
   */
  private byte[] exportedCertBytes = EMPTY_BYTES;
  /**
   * Kept after each save so that the SavedCert setting can return it.
   */
  private byte[] savedCertBytes = EMPTY_BYTES;
  /**
   * Stays null unless the constructor argument implements ExportListener, in which case add and
   * logCertificateHex also notify it.
   */
  private ExportListener exportListener = null;

  public CertificateStoreManager(Object exportListener, Object impl) {
    super(impl);
    // An argument of any other type is silently ignored, which leaves callbacks disabled. impl
    // goes to the base class.
    if (exportListener instanceof ExportListener) {
      this.exportListener = (ExportListener)exportListener;
    }
  }

  /**
   * Interrupts the currently-running action.
   */
  void interrupt() {
    // Reports an interruption through handleError only while an action is running. runState itself
    // is left unchanged here.
    synchronized(lock) {
      if (runState != 0) {
        handleError(new CertStoreException(301, "Interrupted."));
      }
    }
  }

  /**
   * Throws code 143 while runState is non-zero and otherwise clears per-action state with
   * resetState. Java locks are re-entrant, so runAction can call this while already holding lock.
   */
  private void checkNotBusy() {
    synchronized(lock) {
      if (runState != 0) {
        throw new CertStoreException(143, "Busy performing other action.");
      }
      resetState();
    }
  }

  /**
   * The order of tests matters. Types 11 and 12 are checked first, so they get
   * Pkcs7CertificateReader even when useJavaStores is set. Otherwise useJavaStores forces
   * JksStoreWriter. Without it, types 2 and 3 get Pkcs12KeyStore, 4 and 5 get JksStoreWriter, 6
   * and above get CertificateStore, and 0, 1 or a negative code throw 271.
   */
  private CertificateSource createStoreWriter() {
    CertificateSource writer = null;
    if (storeType == 11 || storeType == 12) {
      writer = new Pkcs7CertificateReader();
    } else if (useJavaStores || storeType == 5 || storeType == 4) {
      writer = new JksStoreWriter();
    } else if (storeType == 3 || storeType == 2) {
      writer = new Pkcs12KeyStore();
    } else if (storeType >= 6) {
      writer = new CertificateStore();
    } else {
      throw new CertStoreException(271, "Store type not supported.");
    }

    // Every writer returned is already loaded with the current store bytes and password.
    writer.load(storeType, storeData, password);
    return writer;
  }

  /**
   * Performs the action with the given code; 0 interrupts the running action.
   */
  public void runAction(int action) {
    // Action 0 skips the busy check, so it can run while another action holds runState.
    if (action == 0) {
      interrupt();
      return;
    }

    // The busy check and the claim of runState happen in one synchronized block, so two callers
    // cannot both start an action.
    synchronized (lock) {
      checkNotBusy();
      runState = action;
    }
    // Captured before the action so that the finally block restores the selection whatever the
    // action does.
    Certificate2 savedCertificate = currentCert;
    try {
      CertificateSource writer = null;
      switch (action) {
        // Codes 1 and 4 always fail with 702. Unknown codes match no case and do nothing.
        case 1:
        case 4:
          throw new CertStoreException(702, "Functionality not available");
        case 2:
          writer = createStoreWriter();
          try {
            // The writer calls back into add on this object for each entry, and add appends the
            // entry to outputBuffer.
            writer.saveEntries(this);
          } catch (Exception e) {
            throw new CertStoreException(274, "Cannot get certificate list: " + CertStoreException.messageOf(e));
          }
          break;
        case 3:
          // Code 3 needs a selected certificate, whose chain is then written line by line.
          if (currentCert == null) {
            throw new CertStoreException(274, "Cannot get certificate chain: a certificate has not be selected.");
          }
          Certificate[] certificates = null;
          try {
            certificates = currentCert.getCertificateChain();
          } catch (Exception e) {
            throw new CertStoreException(274, "Cannot get certificate chain: " +
                CertStoreException.messageOf(e));
          }
          // Only X509 entries are logged. The serial number is passed as hex text, and usage flags
          // and key length are passed as 0.
          for (int c = 0; c < certificates.length; c++) {
            if (certificates[c] instanceof X509Certificate) {
              X509Certificate curCert = (X509Certificate)certificates[c];
              String subject = curCert.getSubjectDN().getName();
              String issuer = curCert.getIssuerDN().getName();
              String serial = curCert.getSerialNumber().toString(16);
              logCertificateHex(curCert.getEncoded(),subject, issuer, serial, 0, 0);
            }
          }
          break;
      }
    } catch (Exception e) {
      // Every error, the not-available ones included, goes to handleError instead of propagating
      // from here.
      handleError(e);
    } finally {
      // Runs on every path, so the selection is restored and the object is idle again even after
      // an error.
      synchronized (lock) {
        this.currentCert = savedCertificate;
        runState = 0;
        resetState();
      }
    }
  }

  public byte[] getStoreData() {
    return this.storeData;
  }

  public String getPassword() {
    return this.password;
  }

  public int getStoreType() {
    return this.storeType;
  }

  public Certificate2 getCurrentCert() {
    return this.currentCert;
  }

  /**
   * With a certificate selected, the list is refreshed from it and stored. Otherwise the last
   * stored list is returned.
   */
  public Vector getCertificateList() {
    if(currentCert != null)
      this.certificateList = currentCert.getCertificateList();
    return this.certificateList;
  }

  public void setCurrentCert(Certificate2 cert) {
    this.currentCert = cert;
  }

  public void setStoreData(byte[] storeData) {
    // A null array throws here, because its length is read before anything is copied.
    setStoreDataRange(storeData, 0, storeData.length);
  }

  public void setStoreDataRange(byte[] storeData, int storeDataOffset, int storeDataLength) {
    this.storeData = ByteCopier.copyRange(storeData, storeDataOffset, storeDataLength);
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setStoreType(int storeType) {
    this.storeType = storeType;
  }

  /**
   * Store writers call this during listing. outputBuffer must already exist, as listCertificates
   * ensures, and each entry becomes one line of subject, issuer, thumbprint and the private-key
   * flag separated by tabs.
   */
  public void add(byte[] certificate, String subject, String issuer,
                             String thumbprint, boolean hasPrivateKey) {
    if (exportListener != null) {
      exportListener.onCertificate(certificate, subject, issuer, thumbprint, hasPrivateKey);
    }
    outputBuffer.append(subject + '\t' + issuer + '\t' + thumbprint + '\t' + hasPrivateKey + System.lineSeparator());
  }

  /**
   * Runs under lock and writes usage flags and key length as lowercase hex. For example, 255
   * becomes ff.
   */
  public void logCertificateHex(byte[] certificate, String subject,
                                String issuer, String thumbprint,
                                int usageflags, int keyLength) {
    synchronized(lock) {
      if (exportListener != null) {
        exportListener.onCertificateInfo(certificate, subject, issuer, thumbprint, usageflags, keyLength);
      }
      outputBuffer.append(subject + '\t' + issuer + '\t' + thumbprint + '\t' +
          Integer.toHexString(usageflags) + '\t' +
          Integer.toHexString(keyLength) + System.lineSeparator());
    }
  }

  public int getValidityDays() {
    return this.validityDays;
  }

  public void setValidityDays(int validityDays) {
    this.validityDays = validityDays;
  }

  public String getSignatureAlgorithm() {
    return this.signatureAlgorithm;
  }

  public void setSignatureAlgorithm(String signatureAlgorithm) {
    // A null value is stored as an empty string. setPublicKeyAlgorithm does the same.
    this.signatureAlgorithm = (signatureAlgorithm != null) ? signatureAlgorithm : "";
  }

  public String getPublicKeyAlgorithm() {
    return this.publicKeyAlgorithm;
  }

  public void setPublicKeyAlgorithm(String publicKeyAlgorithm) {
    this.publicKeyAlgorithm = (publicKeyAlgorithm != null) ? publicKeyAlgorithm : "";
  }

  public int getKeyLength() {
    return this.keyLength;
  }

  public void setKeyLength(int keyLength) {
    this.keyLength = keyLength;
  }

  public String listCertificateStores() {
    throw new CertStoreException(702, "ListCertificateStores is not available in Java.");
  }

  public String listMachineStores() {
    throw new CertStoreException(702, "ListMachineStores is not available in Java.");
  }

  /**
   * Creates the buffer before runAction(2) so the add callbacks have somewhere to write, then
   * returns whatever text was collected.
   */
  public String listCertificates() {
    outputBuffer = new StringBuffer();
    runAction(2);
    return outputBuffer.toString();
  }

  public String getCertificateChainText() {
    outputBuffer = new StringBuffer();
    runAction(3);
    return outputBuffer.toString();
  }

  /**
   * Resets runState without taking lock or calling resetState.
   */
  public void clearBusy() {
    runState = 0;
  }

  public String generateCsr(String subject, String signatureAlgorithm) {
    throw new CertStoreException(702, "GenerateCSR is not available in Java.");
  }

  public String signCsr(byte[] csr, long validityDays) {
    throw new CertStoreException(702, "SignCSR is not available in Java.");
  }

  /**
   * findCertificate fills cID[0] through the one-element array as an out-parameter. Whatever entry
   * it returns, null included, replaces the selection.
   */
  public String selectCertificate(String filter) {
    Certificate2 certEntry = null;
    String[] cID = new String[1];
    certEntry = Pkcs12Crypto.findCertificate(filter, cID);
    currentCert = certEntry;
    return cID[0];
  }

  public void importSignedCsr(byte[] csr, String certificate) {
    throw new CertStoreException(702, "ImportSignedCSR is not available in Java.");
  }

  public void createKey(String password) {
    throw new CertStoreException(702, "CreateKey is not available in Java.");
  }

  public void deleteKey(String keyId) {
    throw new CertStoreException(702, "DeleteKey is not available in Java.");
  }

  public String listKeys() {
    throw new CertStoreException(702, "ListKeys is not available in Java.");
  }

  /**
   * Refused when useJavaStores is set. Otherwise it passes the selected certificate's data (or
   * null), the certificate list, both key lengths and both algorithm names to a freshly loaded
   * store writer.
   */
  public void createCertificate(String subjectRdn, int keyLength) {
    if(useJavaStores) {
      throw new CertStoreException(702, "CreateCertificate is not available in Java.");
    }

    CertificateSource writer = createStoreWriter();
    try {
      writer.createCertificate(subjectRdn, keyLength, validityOffset, validityDays, null,
          currentCert == null ? null : currentCert.getCertificateData(), getCertificateList(), "",
          this.keyLength, signatureAlgorithm, publicKeyAlgorithm);
    } finally {
      // The writer is closed even when creation throws.
      writer.close();
    }
    // Afterwards the selection is rebuilt from the current store bytes and password, looked up by
    // the new subject.
    currentCert = new Certificate2(storeType, storeData, password, subjectRdn);

  }

  public void issueCertificate(String subjectRdn, int keyLength) {
    throw new CertStoreException(702, "IssueCertificate is not available in Java.");
  }

  /**
   * Requires both a store and a selection. The selection is cleared after deletion, so a later
   * save or export needs a new one.
   */
  public void deleteCertificate() {
    if(storeData == null) {
      throw new CertStoreException(271, "A certificate store must be selected prior to this operation.");
    }
    if(currentCert == null) {
      throw new CertStoreException(272, "A certificate must be specified prior to this operation.");
    }
    currentCert.delete();
    currentCert = null;
  }

  public void loadCertificate(String fileName) {
    currentCert = new Certificate2(fileName);
  }

  /**
   * Builds savedCertBytes from the selected certificate in the format named by outputFormats[0].
   * The bytes are written to outputFile only when a name is given, and stay available through
   * SavedCert either way.
   */
  public void saveCertificate(String outputFile){
    if (currentCert == null) {
      throw new CertStoreException(272, "A certificate must be specified prior to this operation.");
    }
    String outputFormat = "";
    if(outputFormats.length > 0) {
      outputFormat = this.outputFormats[0];
    }

    // Both SSH formats first build the same key blob in writer and differ only in how the blob is
    // wrapped afterwards.
    if(outputFormat.equalsIgnoreCase("OpenSSHPublicKey") || outputFormat.equalsIgnoreCase("SSH2PublicKey")) {
      SshBuffer writer = new SshBuffer();
      int keyFormat = 0;
      // Key algorithm codes 1 to 4 decide the fields written. Code 1 writes the exponent then the
      // modulus, code 2 writes p, q, g then y, code 3 writes a curve key and code 4 writes an
      // EdDSA key.
      if(currentCert.getKeyAlgorithm() == 1) {
        writer.writeString("ssh-rsa");
        RSAPublicKey publicKey = (RSAPublicKey)currentCert.getPublicKey();
        writer.writeBytes(publicKey.getPublicExponent().toByteArray());
        writer.writeBytes(publicKey.getModulus().toByteArray());
      }
      else if(currentCert.getKeyAlgorithm() == 2) {
        writer.writeString("ssh-dss");
        DSAPublicKey publicKey = (DSAPublicKey)currentCert.getPublicKey();
        writer.writeBytes(publicKey.getParams().getP().toByteArray());
        writer.writeBytes(publicKey.getParams().getQ().toByteArray());
        writer.writeBytes(publicKey.getParams().getG().toByteArray());
        writer.writeBytes(publicKey.getY().toByteArray());
      }
      else if(currentCert.getKeyAlgorithm() == 3) {
        ECPublicKey publicKey = (ECPublicKey)currentCert.getPublicKey();
        keyFormat = EcCurveUtil.curveIndex(publicKey.getParams());
        // Only indices 0, 1 and 2 are accepted, each with its own key type name. The same index
        // later picks the curve identifier, the point encoding and the one-line prefix.
        if(keyFormat == 0) {
          writer.writeString("ecdsa-sha2-nistp256");
        }
        else if(keyFormat == 1) {
          writer.writeString("ecdsa-sha2-nistp384");
        }
        else if(keyFormat == 2) {
          writer.writeString("ecdsa-sha2-nistp521");
        } else {
          throw new CertStoreException(202, "Unsupported key algorithm");
        }
        byte[] ident = EcCurveNames.identifier(keyFormat);
        writer.writeString(EcCurveUtil.curveName(ident));
        byte[] pointArray = EcCurveUtil.encodePoint(publicKey.getW().getAffineX().toByteArray(), publicKey.getW().getAffineY().toByteArray(), keyFormat);
        writer.writeBytes(pointArray);
      }
      else if(currentCert.getKeyAlgorithm() == 4) {
        EdDsaPublicKey edkey = (EdDsaPublicKey)currentCert.getPublicKey();
        keyFormat = edkey.getCurve().getCurveId();
        // Curve ids 3 and 4 share the keyFormat variable with the curve indices, so the one-line
        // branch below tells them apart by the same numbers.
        if (keyFormat == 3) {
            writer.writeString("ssh-ed25519");
        } else if (keyFormat == 4) {
            writer.writeString("ssh-ed448");
        }
        else {
          throw new CertStoreException(202, "Invalid EdDSA curve.");
        }

        writer.writeBytes(edkey.getKeyBytes());
      }
      else {
        throw new CertStoreException(202, "Unsupported key algorithm");
      }

      String rsaPublicKey = "";
      if(outputFormat.equalsIgnoreCase("SSH2PublicKey")) {
        // The width defaults to 72 when there is no second format element. A non-numeric second
        // element throws NumberFormatException.
        int lineWidth = 72;
        if (this.outputFormats.length > 1) {
          lineWidth = Integer.parseInt(this.outputFormats[1]);
        }
        savedCertBytes = ByteCopier.wrapArmored(writer.toByteArray(), "SSH2 PUBLIC KEY", 4, lineWidth, certComment);
      }
      else {
        // The one-line form is the key type name, a space, the encoded blob with CRLF removed,
        // then the comment if there is one. For example, an RSA key gives "ssh-rsa <encoded blob>
        // comment".
        if(currentCert.getKeyAlgorithm() == 1) {
          rsaPublicKey = "ssh-rsa ";
        }
        else if(currentCert.getKeyAlgorithm() == 2) {
          rsaPublicKey = "ssh-dss ";
        }
        else if(currentCert.getKeyAlgorithm() == 3) {
          if(keyFormat == 0) {
            rsaPublicKey = "ecdsa-sha2-nistp256 ";
          }
          else if(keyFormat == 1) {
            rsaPublicKey = "ecdsa-sha2-nistp384 ";
          }
          else if(keyFormat == 2) {
            rsaPublicKey = "ecdsa-sha2-nistp521 ";
          }
        }
        else if(currentCert.getKeyAlgorithm() == 4) {
          if (keyFormat == 3) {
              rsaPublicKey = "ssh-ed25519 ";
          } else if (keyFormat == 4) {
              rsaPublicKey = "ssh-ed448 ";
          }
        }
        rsaPublicKey = rsaPublicKey + ByteCopier.toAsciiText(ByteCopier.encode(writer.toByteArray(), false))
            .replace("\r\n","");
        if (certComment.length() > 0) {
          rsaPublicKey += " " + certComment;
        }
        savedCertBytes = ByteCopier.getBytes(rsaPublicKey);
      }
    }
    else if(outputFormat.equalsIgnoreCase("XML")) {
      savedCertBytes = currentCert.toXml();
    }
    else if(outputFormat.equalsIgnoreCase("P7B")) {
      savedCertBytes = currentCert.toP7b();
    }
    else if(outputFormat.equalsIgnoreCase("PEM") || outputFormat.length() == 0) {
      savedCertBytes = currentCert.toPem();
    }
    else if(outputFormat.equalsIgnoreCase("JWK")) {
      savedCertBytes = currentCert.toJwk(false);
    }
    else {
      throw new CertStoreException(202, "CertificateOutputFormat \"" + outputFormat + "\" not supported.");
    }

    // With no file name, the result is only kept in savedCertBytes.
    if(ByteCopier.isNullOrEmpty(outputFile)) return;
    
    OutputStream wstream = null;
    try {
      // The path goes through ConfigUtil.resolvePath, whereas exportCertificate opens its file
      // name as given.
      wstream = new FileOutputStream(ConfigUtil.resolvePath(outputFile));
      wstream.write(savedCertBytes, 0, savedCertBytes.length);
    }
    catch (IOException e) {
      throw new CertStoreException(304,
                                   "Cannot write to file: " + CertStoreException.messageOf(e));
    }
    finally {
      // Errors on close are swallowed, so they cannot replace the write result or its exception.
      try {
        if (wstream != null) {
          wstream.close();
        }
      } catch (Exception e) {
      }
    }
  }

  public void exportCertificate(String outputFile, String password){
    if(currentCert == null) {
      throw new CertStoreException(272, "A certificate must be specified prior to this operation.");
    }
    // The export always produces bytes into exportedCertBytes first. The file is opened for
    // overwrite, not append, and is written only when a name is given.
    exportedCertBytes = exportToBytes(password);
    if(ByteCopier.isNullOrEmpty(outputFile)) return;
    OutputStream wstream = null;
    try {
      wstream = new FileOutputStream(outputFile, false);
      wstream.write(exportedCertBytes);
      wstream.flush();
    }
    catch (Exception e) {
      throw new CertStoreException(288, "Cannot export certificate: " + CertStoreException.messageOf(e));
    }
    finally {
      try {
        if (wstream != null) {
          wstream.close();
        }
      } catch (IOException e) {
      }
    }
  }

  /**
   * Loads a certificate from the given source with type code 2 and adds it as a key entry to the
   * store described by storeType, storeData and password. keyPassword takes precedence over
   * certificatePassword for the private key, and with neither set the empty string is used.
   */
  public void writeCertificateStore(String certificate, String certificatePassword,
                                    String storeFile) {
    Certificate2 certificateEntry = new Certificate2(2, certificate,
                                               certificatePassword, storeFile);

    String privateKeyPwd = "";
    if (keyPassword != null && keyPassword.length() > 0) {
      privateKeyPwd = keyPassword;
    } else if(certificatePassword != null) {
      privateKeyPwd = certificatePassword;
    }

    String certId = certificateEntry.getId();
    X509Certificate x509certificate = certificateEntry.getX509Certificate();
    PrivateKey privateKey = certificateEntry.getPrivateKey();
    Certificate[] c = certificateEntry.getCertificateChain();

    createStoreWriter().setKeyEntry(certId, x509certificate, privateKey, privateKeyPwd, c);
  }


  /**
   * The private-key formats PKCS8, PKCS1/PEM, OpenSSHPrivateKey and PPK convert the certificate's
   * private key text with the given password. OpenSSH output takes the certificate's own comment,
   * while PPK takes certComment. PFX, PKCS12 or an empty name build an in-memory key store, and
   * JWK serialises the key together with the certificate's properties.
   */
  private byte[] exportToBytes(String password) {
    OutputStream wstream = null;
    String outputFormat = "";
    if(exportFormats.length > 0) {
      outputFormat = this.exportFormats[0];
    }

    byte[] retVal = EMPTY_BYTES;
    try {
      if(outputFormat.equalsIgnoreCase("PKCS8")) {
        wstream = new ByteArrayOutputStream();
        String pk8 = Pkcs12Crypto.toPkcs8(currentCert.getPrivateKeyText(), password);
        wstream.write(ByteCopier.getBytes(pk8));
        wstream.flush();
      }
      else if(outputFormat.equalsIgnoreCase("PKCS1") || outputFormat.equalsIgnoreCase("PEM")) {
        wstream = new ByteArrayOutputStream();
        String pk1 = Pkcs12Crypto.toPkcs1(currentCert.getPrivateKeyText(), password);
        wstream.write(ByteCopier.getBytes(pk1));
        wstream.flush();
      }
      else if(outputFormat.equalsIgnoreCase("OpenSSHPrivateKey")) {
        String pk8 = Pkcs12Crypto.toOpenSshPrivateKey(currentCert.getPrivateKeyText(), password, currentCert.getComment());
        return ByteCopier.getBytes(pk8);
      }
      else if(outputFormat.equalsIgnoreCase("PPK")) {
        String ppk = Pkcs12Crypto.toPpk(currentCert.getPrivateKeyText(), password, certComment);
        return ByteCopier.getBytes(ppk);
      }
      else if(outputFormat.length() == 0 || outputFormat.equalsIgnoreCase("PFX") || outputFormat.equalsIgnoreCase("PKCS12")) {
        KeyStore keystore = Pkcs12Crypto.createKeyStore(2, storeLocation);
        // load(null, null) initialises an empty KeyStore, which Java requires before any entry can
        // be set.
        keystore.load(null, null);
        char[] keyPwd = null;
        char[] arrayString = null;
        // The key entry is protected by keyPassword if set, else the export password, else null.
        // The store itself uses the export password or null. For example, keyPassword "k" and
        // password "p" protect the key with k and the store with p.
        if(this.keyPassword != null && keyPassword.length() > 0) {
          keyPwd = keyPassword.toCharArray();
        } else if(password != null && password.length() > 0) {
          keyPwd = password.toCharArray();
        }
        if(password != null && password.length() > 0) {
          arrayString = password.toCharArray();
        }

        keystore.setKeyEntry(currentCert.getAlias(), currentCert.getPrivateKey(), keyPwd, currentCert.getCertificateChain());

        wstream = new ByteArrayOutputStream();
        keystore.store(wstream, arrayString);
      }
      else if(outputFormat.equalsIgnoreCase("JWK")) {
        String privateKey = currentCert.getPrivateKeyText();
        JwkKey jwkKey = new JwkKey();
        Pkcs12Crypto.fillJwk(jwkKey, privateKey);
        jwkKey.properties = currentCert.getProperties();
        return ByteCopier.getBytes(Pkcs12Crypto.toJwkString(jwkKey, true));
      }
      else {
        throw new Exception("ExportFormat \"" + outputFormat + "\" not supported.");
      }

      // Only the branches that wrote to a ByteArrayOutputStream reach this line. The others return
      // early.
      return ((ByteArrayOutputStream)wstream).toByteArray();
    }
    catch (Exception e) {
      // Every failure, an unknown format included, is rethrown as code 288 with the cause's
      // message.
      throw new CertStoreException(288,"Cannot export certificate: " + CertStoreException.messageOf(e));
    }
    finally {
      try {
        if (wstream != null) {
          wstream.close();
        }
      } catch (IOException e) {
      }
    }
  }

  /**
   * Handles both reads and writes of named settings. A get returns the value, while a set applies
   * it and falls through to return an empty string. CertIsGenerated, ExportedCert and SavedCert
   * match only on get, so a set of those names reaches the base class.
   */
  @Override
  protected String getProperty(ConfigEntry attr) throws CertStoreException, ConfigException {
    if(attr.hasName("CertFriendlyName")) {
      // A get with no selection, and any set, return an empty string.
      if (attr.isGet() && currentCert != null) {
        return currentCert.getFriendlyName();
      }
    } else if (attr.hasName("CertValidityTime")) {
      if (attr.isGet()) {
        return this.getValidityDays() + "";
      } else {
        this.setValidityDays(attr.getInt());
      }
    } else if (attr.hasName("CertValidityOffset")) {
      if (attr.isGet()) {
        return this.validityOffset + "";
      } else {
        this.validityOffset = attr.getInt();
      }
    } else if (attr.hasName("CertKeyLength")) {
      if (attr.isGet()) {
        return getKeyLength() + "";
      } else {
        this.setKeyLength(attr.getInt());
      }
    } else if(attr.hasName("CertSignatureAlgorithm")) {
      if (attr.isGet()) {
        return this.getSignatureAlgorithm();
      } else {
        this.setSignatureAlgorithm(attr.getString());
      }
    } else if(attr.hasName("CertPublicKeyAlgorithm")) {
      if (attr.isGet()) {
        return this.getPublicKeyAlgorithm();
      } else {
        this.setPublicKeyAlgorithm(attr.getString());
      }
    } else if(attr.hasName("KeyFormat")) {
      if (attr.isGet()) {
        // Pkcs12Crypto.keyFormat is a static field, so the value is shared by every instance.
        return Pkcs12Crypto.keyFormat + "";
      } else {
        Pkcs12Crypto.keyFormat = attr.getInt();
      }
    } else if (attr.hasName("CertUsageFlags")) {
      if (attr.isGet()) {
        return currentCert == null ? "0" : (currentCert.getUsageFlags() + "");
      } else {
        // Editing is switched on only for this update and restored in finally, so the previous
        // editable state survives even a failing setter. The CertUsage and SubjectAltNames
        // branches follow the same pattern.
        if (currentCert != null) {
          boolean bb = currentCert.isEditable();
          try {
            currentCert.setEditable(true);
            currentCert.setUsageFlags(attr.getInt());
          } finally {
            currentCert.setEditable(bb);
          }
        }
      }
    } else if (attr.hasName("CertUsage")) {
      if (attr.isGet()) {
        return currentCert == null ? "" : currentCert.getUsage();
      } else {
        if (currentCert != null) {
          boolean bb = currentCert.isEditable();
          try {
            currentCert.setEditable(true);
            currentCert.setUsage(attr.getString());
          } finally {
            currentCert.setEditable(bb);
          }
        }
      }
    }  else if (attr.hasName("SubjectAltNames")) {
      if (attr.isGet()) {
        return currentCert == null ? "" : currentCert.getSubjectAltNames();
      } else {
        if (currentCert != null) {
          boolean bb = currentCert.isEditable();
          try {
            currentCert.setEditable(true);
            currentCert.setSubjectAltNames(attr.getString());
          } finally {
            currentCert.setEditable(bb);
          }
        }
      }
    } else if(attr.hasName("CertIsGenerated") && attr.isGet()) {
      // Returns "true" only when a certificate is selected and reports itself as generated.
      return (currentCert != null && currentCert.isGenerated()) + "";
    }
    else if(attr.hasName("CertificateOutputFormat")) {
      if (attr.isGet()) {
        // Formats are split on '|' when set and joined with '|' when read. For example,
        // "SSH2PublicKey|64" selects that format with a 64-character line width.
        return String.join("|", this.outputFormats);
      } else {
        this.outputFormats = ByteCopier.split(attr.getString(), "|", true);
      }
    }
    else if(attr.hasName("ExportFormat")) {
      if (attr.isGet()) {
        return String.join("|", this.exportFormats);
      } else {
        this.exportFormats = ByteCopier.split(attr.getString(), "|", true);
      }
    }
    else if(attr.hasName("CertComment")) {
      if (attr.isGet()) {
        return certComment;
      } else {
        this.certComment = attr.getString();
      }
    }
    else if(attr.hasName("ExportedCert") && attr.isGet()) {
      // Bytes that ByteCopier.isBinary judges binary are encoded to text first. Textual output
      // such as PEM is returned as is.
      return toText(ByteCopier.isBinary(exportedCertBytes) ?
             ByteCopier.encode(exportedCertBytes, false) : exportedCertBytes);
    }
    else if(attr.hasName("SavedCert") && attr.isGet()) {
      return toText(ByteCopier.isBinary(savedCertBytes) ?
             ByteCopier.encode(savedCertBytes, false) : savedCertBytes);
    }
    else if(attr.hasName("JWKAlgorithm")) {
      if (attr.isGet()) {
        // Each JWK setting reads or writes one key in the selected certificate's property map. A
        // get with no selection yields "", while a set throws 202.
        return currentCert == null ? "" : (String)ArrayUtil.get(currentCert.getProperties(), "JWK_2_alg");
      } else {
        if(currentCert == null) {
          throw new CertStoreException(202, "Cert must be set before attempting to set this configuration setting.");
        }
        ArrayUtil.put(currentCert.getProperties(), "JWK_2_alg", attr.getValue());
      }
    }
    else if(attr.hasName("JWKKeyId")) {
      if (attr.isGet()) {
        return currentCert == null ? "" : (String)ArrayUtil.get(currentCert.getProperties(), "JWK_2_kid");
      } else {
        if(currentCert == null) {
          throw new CertStoreException(202, "Cert must be set before attempting to set this configuration setting.");
        }
        ArrayUtil.put(currentCert.getProperties(), "JWK_2_kid", attr.getValue());
      }
    }
    else if(attr.hasName("JWKKeyOps")) {
      if (attr.isGet()) {
        return currentCert == null ? "" : (String)ArrayUtil.get(currentCert.getProperties(), "JWK_1_key_ops");
      } else {
        if(currentCert == null) {
          throw new CertStoreException(202, "Cert must be set before attempting to set this configuration setting.");
        }
        ArrayUtil.put(currentCert.getProperties(), "JWK_1_key_ops", attr.getValue());
      }
    }
    else if(attr.hasName("JWKUse")) {
      if (attr.isGet()) {
        return currentCert == null ? "" : (String)ArrayUtil.get(currentCert.getProperties(), "JWK_2_use");
      } else {
        if(currentCert == null) {
          throw new CertStoreException(202, "Cert must be set before attempting to set this configuration setting.");
        }
        ArrayUtil.put(currentCert.getProperties(), "JWK_2_use", attr.getValue());
      }
    } else {
      return super.getProperty(attr);
    }
    // Reached after every handled set and after a CertFriendlyName get with no selection.
    return "";
  }
}
