/*
 * Wraps a data provider so that each metadata, data and transaction call first makes sure an OAuth
 * access token is present and fresh, and most calls are retried once after a forced refresh when
 * the provider rejects them with an AuthorizationException. The token, its lifetime and the time
 * it was fetched are kept as context properties. They are persisted either in the static
 * MEMORY_STORES table or in a settings file, which is encrypted when the OAuthEncryptKey property
 * is set. refreshCredentials drives the cycle: it loads the stored values, rates the token through
 * getTokenStatus, and when the token is not Valid it takes a lock file beside the settings file,
 * reloads, fetches a new or refreshed token through sendRequest and writes the result back.
 * Refreshes are serialized within the JVM by the static REFRESH_LOCK and across processes by the
 * lock file.
 */
package DordeNor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class CredentialFileStore extends ConnectionDecorator implements RecordListener {
   /**
    * Live property names; credentialsexpiresin holds a lifetime in seconds, which getTokenStatus
    * multiplies by 1000, and a value of -1 means the token never expires.
    */
   public static final String CREDENTIALS_TOKEN = "credentialstoken";
   public static final String CREDENTIALS_EXPIRES_IN = "credentialsexpiresin";
   public static final String CREDENTIALS_LOCATION = "credentialslocation";
   /**
    * Persisted copies carry this prefix, and isValidContent looks for it in decrypted text.
    */
   public static final String PERSIST_PREFIX = "_persist_";
   public static final String PERSIST_CREDENTIALS_TOKEN = "_persist_credentialstoken";
   public static final String PERSIST_EXPIRES_IN = "_persist_expiresin";
   /**
    * Holds the System.currentTimeMillis() value stamped when a token request starts;
    * getTokenStatus measures the token's age from it.
    */
   public static final String PERSIST_TIMESTAMP = "_persist_credentials_timestamp";
   // credential contents of "memory://" locations, keyed by location
   public static final Hashtable<String, String> MEMORY_STORES = new Hashtable();
   /**
    * Context property giving how long, in milliseconds, refreshCredentials holds an Expiring or
    * Unknown token before acting; values below 2000 are raised to 2000.
    */
   public static final String LEASE_TIME_PROPERTY = "CredentialFileLeaseTime";
   private static final int MIN_LEASE_TIME = 2000;
   /**
    * Static, so refreshes from every instance in this JVM run one at a time, whatever location
    * each one uses.
    */
   private static final Object REFRESH_LOCK = new Object();
   /**
    * Set by loadFromLocation, with file paths expanded, and reused by saveToLocation and
    * refreshCredentials, so loading must come first.
    */
   private String location = null;
   /**
    * When true, read and write failures on the credentials file are wrapped in a
    * CredentialFileException; when false they are swallowed and the load or save simply stops.
    */
   private boolean throwOnFileError = true;
   private OAuthManager authManager = null;
   /**
    * Monitor passed to ConfigUtil.sleep for the 50 ms polling pauses.
    */
   private static final Object sleepLock = new Object();
   // persisted property name -> name of the value in the token response
   protected Hashtable<String, String> persistedKeys;

   /**
    * Registers the three persisted properties: the token and lifetime map to their names in the
    * token response, while the timestamp maps to itself, so a response value under that name would
    * overwrite the locally stamped time.
    */
   public CredentialFileStore(Connection3 connection, NameValueSet updMessagingPort, OAuthManager authorizationMgr) {
      super(connection, updMessagingPort);
      this.authManager = authorizationMgr;
      this.persistedKeys = new Hashtable();
      this.persistedKeys.put("_persist_credentialstoken", "credentialstoken");
      this.persistedKeys.put("_persist_expiresin", "credentialsexpiresin");
      this.persistedKeys.put("_persist_credentials_timestamp", "_persist_credentials_timestamp");
   }

   /**
    * The store as a link of the connection's provider chain (DataContextChain), over the provider below.
    */
   public CredentialFileStore(Connection3 connection, DataProvider below) {
      // Builds its own OAuthManager from the connection and passes no messaging port.
      this(connection, null, new OAuthManager(connection));
      this.setDelegate(below);
   }

   @Override
   public boolean getAutoCommit() throws Exception {
      this.onCallTable(CallType.CALL_TABLE_META);

      try {
         // Without a delegate, autocommit is reported as on.
         return this.delegate == null ? true : this.delegate.getAutoCommit();
      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            // Forcing credentialsexpiresin to "1" makes getTokenStatus see a 1000 ms lifetime,
            // which fails the 10-second margin, so the next onCallTable fetches a new or refreshed
            // token; the call is then repeated once, and a second failure propagates. The same
            // pattern is used by the methods below.
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_META);
            return this.delegate.getAutoCommit();
         } else {
            throw ex;
         }
      }
   }

   @Override
   public void setAutoCommit(boolean autoCommit) throws Exception {
      // Same refresh-then-retry handling as getAutoCommit.
      this.onCallTable(CallType.CALL_TABLE_META);

      try {
         if (this.delegate != null) {
            this.delegate.setAutoCommit(autoCommit);
         }

      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_META);
            this.delegate.setAutoCommit(autoCommit);
         } else {
            throw ex;
         }
      }
   }

   @Override
   public void commit() throws Exception {
      this.onCallTable(CallType.CALL_TABLE_META);

      try {
         if (this.delegate != null) {
            this.delegate.commit();
         }

      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_META);
            this.delegate.commit();
         } else {
            throw ex;
         }
      }
   }

   @Override
   public void rollback() throws Exception {
      this.onCallTable(CallType.CALL_TABLE_META);

      try {
         if (this.delegate != null) {
            this.delegate.rollback();
         }

      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_META);
            this.delegate.rollback();
         } else {
            throw ex;
         }
      }
   }

   @Override
   public void beginTransaction() throws Exception {
      this.onCallTable(CallType.CALL_TABLE_META);

      try {
         if (this.delegate != null) {
            this.delegate.beginTransaction();
         }

      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_META);
            this.delegate.beginTransaction();
         } else {
            throw ex;
         }
      }
   }

   @Override
   public int getTransactionIsolation() throws Exception {
      this.onCallTable(CallType.CALL_TABLE_META);

      try {
         if (this.delegate != null) {
            return this.delegate.getTransactionIsolation();
         }

         // -1 signals that there is no delegate to report an isolation level.
         return -1;
      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_META);
            return this.delegate.getTransactionIsolation();
         } else {
            throw ex;
         }
      }
   }

   @Override
   public void setTransactionIsolation(int level) throws Exception {
      this.onCallTable(CallType.CALL_TABLE_META);

      try {
         if (this.delegate != null) {
            this.delegate.setTransactionIsolation(level);
         }

      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_META);
            this.delegate.setTransactionIsolation(level);
         } else {
            throw ex;
         }
      }
   }

   /**
    * Cancel is not forwarded to the delegate and does nothing.
    */
   @Override
   public void cancel() throws Exception {
   }

   @Override
   public CatalogInfo[] getCatalogs() throws Exception {
      // Unlike the other metadata calls, getCatalogs and getSchemas let an AuthorizationException
      // propagate with no refresh-and-retry.
      this.onCallTable(CallType.CALL_TABLE_META);
      return this.delegate != null ? this.delegate.getCatalogs() : new CatalogInfo[0];
   }

   @Override
   public SchemaInfo[] getSchemas(String catalogName) throws Exception {
      this.onCallTable(CallType.CALL_TABLE_META);
      return this.delegate != null ? this.delegate.getSchemas(catalogName) : new SchemaInfo[0];
   }

   @Override
   public TableInfo[] getTables(String catalogName, String schemaName, String objectName) throws Exception {
      this.onCallTable(CallType.CALL_TABLE_META);

      try {
         return this.delegate != null ? this.delegate.getTables(catalogName, schemaName, objectName) : new TableInfo[0];
      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_META);
            return this.delegate.getTables(catalogName, schemaName, objectName);
         } else {
            throw ex;
         }
      }
   }

   @Override
   public TableInfo[] getViews(String catalogName, String schemaName, String objectName) throws Exception {
      this.onCallTable(CallType.CALL_TABLE_META);

      try {
         return this.delegate != null ? this.delegate.getViews(catalogName, schemaName, objectName) : new TableInfo[0];
      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_META);
            return this.delegate.getViews(catalogName, schemaName, objectName);
         } else {
            throw ex;
         }
      }
   }

   @Override
   public ColumnDescriptor[] getColumns(String catalogName, String schemaName, String objectName) throws Exception {
      this.onCallTable(CallType.CALL_TABLE_META);

      try {
         return this.delegate != null ? this.delegate.getColumns(catalogName, schemaName, objectName) : new ColumnDescriptor[0];
      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_META);
            return this.delegate.getColumns(catalogName, schemaName, objectName);
         } else {
            throw ex;
         }
      }
   }

   @Override
   public ProcedureInfo[] getProcedures(String catalogName, String schemaName, String objectName) throws Exception {
      this.onCallTable(CallType.CALL_TABLE_META);

      try {
         return this.delegate != null ? this.delegate.getProcedures(catalogName, schemaName, objectName) : new ProcedureInfo[0];
      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_META);
            return this.delegate.getProcedures(catalogName, schemaName, objectName);
         } else {
            throw ex;
         }
      }
   }

   @Override
   public ProcedureParamInfo[] getProcedureParameters(String catalogName, String schemaName, String objectName) throws Exception {
      this.onCallTable(CallType.CALL_TABLE_META);

      try {
         return this.delegate != null ? this.delegate.getProcedureParameters(catalogName, schemaName, objectName) : new ProcedureParamInfo[0];
      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_META);
            return this.delegate.getProcedureParameters(catalogName, schemaName, objectName);
         } else {
            throw ex;
         }
      }
   }

   @Override
   public KeyInfo[] getKeys(String catalogName, String schemaName, String objectName) throws Exception {
      this.onCallTable(CallType.CALL_TABLE_META);

      try {
         return this.delegate != null ? this.delegate.getKeys(catalogName, schemaName, objectName) : new KeyInfo[0];
      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_META);
            return this.delegate.getKeys(catalogName, schemaName, objectName);
         } else {
            throw ex;
         }
      }
   }

   @Override
   public RecordSource executeQuery(ServiceRequest request, ParameterList options, int flags) throws Exception {
      // Data calls pass CALL_TABLE_DATA; both call kinds go through the same refresh check in
      // onCallTable.
      this.onCallTable(CallType.CALL_TABLE_DATA);

      RecordSource result;
      try {
         if (this.delegate == null) {
            // With no delegate the result is a null source rather than an empty one.
            return null;
         }

         RecordSource source = this.delegate.executeQuery(request, options, flags);
         // Registers this store as the record listener; onRecord ignores the events.
         source.setListener(this);
         result = source;
      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_DATA);
            // The retried source also gets this store as its listener.
            RecordSource source = this.delegate.executeQuery(request, options, flags);
            source.setListener(this);
            return source;
         }

         throw ex;
      }

      return result;
   }

   @Override
   public void flush() throws Exception {
      this.onCallTable(CallType.CALL_TABLE_DATA);

      try {
         if (this.delegate != null) {
            this.delegate.flush();
         }

      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.onCallTable(CallType.CALL_TABLE_DATA);
            this.delegate.flush();
         } else {
            throw ex;
         }
      }
   }

   @Override
   public void open() throws Exception {
      // open checks freshness directly through refreshIfExpired, which applies the same needsToken
      // test as onCallTable, and its retry does the same.
      this.refreshIfExpired();

      try {
         if (this.delegate != null) {
            this.delegate.open();
         }

      } catch (AuthorizationException ex) {
         if (this.authManager.needsToken(this.context)) {
            this.context.setProperty("credentialsexpiresin", "1");
            this.refreshIfExpired();
            this.delegate.open();
         } else {
            throw ex;
         }
      }
   }

   @Override
   public void close() throws Exception {
      // Closing neither saves nor clears credentials.
      if (this.delegate != null) {
         this.delegate.close();
      }

   }

   public void refreshIfExpired() throws Exception {
      if (this.shouldRefresh()) {
         this.refreshCredentials();
      }

   }

   @Override
   public void initialize(Object settings) throws Exception {
      super.initialize(settings);
      // Loads or fetches credentials eagerly at initialization when a token is needed, so the
      // first call does not have to.
      if (this.authManager.needsToken(this.context)) {
         this.refreshCredentials();
      }

   }

   @Override
   public void onRecord(RecordEvent event) throws Exception {
   }

   public void onCallTable(CallType callTable) throws Exception {
      // CALL_DISCONNECT never triggers a refresh; every other call type does when authManager
      // reports that a token is needed.
      if (callTable != CallType.CALL_DISCONNECT && this.shouldRefresh()) {
         this.refreshCredentials();
      }

   }

   private boolean shouldRefresh() throws Exception {
      return this.authManager.needsToken(this.context);
   }

   private void loadFromLocation() throws Exception {
      this.location = this.readLocation();
      if (this.isMemoryLocation(this.location)) {
         String content = MEMORY_STORES.get(this.location);
         // Each key=value line of the stored text is copied into the context, replacing the
         // current values.
         if (!ConfigUtil.isNullOrEmpty(content)) {
            Hashtable properties = parseProperties(content);
            Enumeration keys = properties.keys();

            while(keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               this.context.setProperty(key, properties.get(key));
            }
         }

      } else {
         this.location = ConfigUtil.expandPath(this.location);
         if (this.location.length() > 0) {
            File file = new File(this.location);
            if (file.exists()) {
               Encryptor encryptor = null;
               BufferedReader reader = null;

               try {
                  reader = new BufferedReader(new FileReader(file));
                  // Only the first line decides the format: a known encrypted prefix with a key
                  // configured selects the matching Encryptor, and anything else is read as plain
                  // key=value lines.
                  String line = reader.readLine();
                  if (!ConfigUtil.isNullOrEmpty(line)) {
                     if (line.startsWith("encrypted:AES256:")) {
                        encryptor = this.createEncryptor("AES256");
                     } else if (line.startsWith("encrypted:AES256PK:")) {
                        encryptor = this.createEncryptor("AES256PK");
                     } else if (line.startsWith("encrypted:AES256PKNEW:")) {
                        encryptor = this.createEncryptor("AES256PKNEW");
                     }

                     if (encryptor != null) {
                        StringBuilder encrypted = new StringBuilder();

                        // Concatenates all lines without separators, so the ciphertext is treated
                        // as one string; the do-while keeps the first line, which was already
                        // read.
                        do {
                           encrypted.append(line);
                        } while((line = reader.readLine()) != null);

                        // The file reader is closed and cleared here, so the finally block only
                        // closes the StringReader that replaces it.
                        try {
                           reader.close();
                           reader = null;
                        } catch (Exception ignored) {
                        }

                        String payload = encrypted.toString();
                        // Strips "encrypted:" and then the algorithm name if it matches the
                        // Encryptor's, ignoring case; for example "encrypted:AES256PKNEW:abc"
                        // leaves "abc".
                        payload = payload.substring("encrypted:".length());
                        int separator = payload.indexOf(":");
                        if (separator > -1) {
                           String algorithm = payload.substring(0, separator);
                           if (algorithm.equalsIgnoreCase(encryptor.getAlgorithm())) {
                              payload = payload.substring(separator + 1);
                           }
                        }

                        line = encryptor.decrypt(payload);
                        // Decrypted text that fails isValidContent stops the load with a
                        // CredentialFileException instead of being loaded as properties.
                        if (!isValidContent(line)) {
                           throw ExceptionFactory.create("CredentialFileException", "Can't decrypt the OAuthSettings file correctly, please specify the valid encryption key.", new Object[0]);
                        }

                        // The decrypted text is read line by line by the same loop that handles
                        // plain files.
                        reader = new BufferedReader(new StringReader(line));
                        line = reader.readLine();
                     } else if (ConfigUtil.startsWith(line, "encrypted:", true)) {
                        throw ExceptionFactory.create("CredentialFileException", "Can't decrypt the OAuthSettings file correctly, please specify the valid encryption key.", new Object[0]);
                     }
                  }

                  while(line != null) {
                     // Each line is trimmed and split at its first '=', so values may contain '='.
                     // Lines without '=' are skipped, and a key keeps any spaces before the '='.
                     String trimmed = line.trim();
                     int equalsIndex = trimmed.indexOf("=");
                     if (equalsIndex != -1) {
                        String key = trimmed.substring(0, equalsIndex);
                        String value = trimmed.substring(equalsIndex + 1);
                        this.context.setProperty(key, value);
                     }

                     line = reader.readLine();
                  }
               } catch (Exception ex) {
                  // Properties set before the failure stay in the context.
                  if (this.throwOnFileError) {
                     throw ExceptionFactory.createWithCause("CredentialFileException", "An error was encountered when reading the credentials file: [{0}]", ex, new Object[]{ConfigUtil.getMessage(ex)});
                  }
               } finally {
                  // The Encryptor is disposed whether the load succeeds or fails.
                  if (encryptor != null) {
                     encryptor.dispose();
                  }

                  // This is either the file reader or the StringReader over decrypted text, and
                  // close errors are ignored.
                  if (reader != null) {
                     try {
                        reader.close();
                     } catch (Exception ignored) {
                     }
                  }

               }

            }
         }
      }
   }

   private void saveToLocation() throws Exception {
      String parentPath;
      // Nothing is saved until loadFromLocation has set a non-empty location.
      if (ConfigUtil.isNullOrEmpty(this.location)) {
         return;
      }

      if (this.isMemoryLocation(this.location)) {
         // Memory stores keep plain text and are never encrypted.
         MEMORY_STORES.put(this.location, this.serializeCredentials());
      } else {
         File file = new File(this.location);
         parentPath = file.getParent();
         File parent = new File(parentPath);
         // Only the immediate parent directory is created.
         if (!parent.exists()) {
            parent.mkdir();
         }

         if (file.exists()) {
            // The old file is removed before the new content is written, so a failed write leaves
            // no credentials file.
            file.delete();
         }

         // When OAuthEncryptKey is set, files are always written with AES256PKNEW, even if they
         // were read with another algorithm; without a key the content is written as plain text.
         Encryptor cryptoHelper = this.createEncryptor("AES256PKNEW");

         try {
            String content = this.serializeCredentials();
            if (cryptoHelper != null) {
               // Produces the "encrypted:<algorithm>:<ciphertext>" form that loadFromLocation
               // strips.
               content = "encrypted:" + cryptoHelper.getAlgorithm() + ":" + cryptoHelper.encrypt(content);
            }

            // An empty serialization, when no persisted value is set, writes no file.
            if (content.length() > 0) {
               ConfigUtil.writeFile(content, this.location);
            }
         } catch (Exception ex) {
            if (this.throwOnFileError) {
               throw ExceptionFactory.createWithCause("CredentialFileException", "An error was encountered when writing the credentials file to disk: [{0}]", ex, new Object[]{ConfigUtil.getMessage(ex)});
            }
         } finally {
            if (cryptoHelper != null) {
               cryptoHelper.dispose();
            }

         }
      }

   }

   /**
    * Splits text on the platform line separator and maps each trimmed line's text before its first
    * '=' to the text after it, skipping lines without '='; because serializeCredentials ends every
    * line with the separator, its output parses completely.
    */
   public static Hashtable<String, String> parseProperties(String bigString) {
      String lineSeparator = System.getProperty("line.separator");
      Hashtable properties = new Hashtable();
      int start = 0;

      int end;
      while((end = bigString.indexOf(lineSeparator, start)) != -1) {
         String line = bigString.substring(start, end).trim();
         int equalsIndex = line.indexOf("=");
         if (equalsIndex != -1) {
            String key = line.substring(0, equalsIndex);
            line = line.substring(equalsIndex + 1);
            properties.put(key, line);
         }

         start = end + lineSeparator.length();
      }

      return properties;
   }

   // non-ASCII content counts as valid only when it still contains persisted keys
   public static boolean isValidContent(String cfg) {
      boolean hasNonAscii = false;
      // Empty text and pure-ASCII text always pass, even when they contain no persisted key.
      if (ConfigUtil.isNullOrEmpty(cfg)) {
         return true;
      } else {
         for(int index = 0; index < cfg.length(); ++index) {
            // Any char at or above 128 counts as non-ASCII.
            if (cfg.charAt(index) >= 128) {
               hasNonAscii = true;
               break;
            }
         }

         if (hasNonAscii) {
            return cfg.indexOf("_persist_") > -1;
         } else {
            return true;
         }
      }
   }

   /**
    * Writes one key=value line, ending in the platform separator, for each persisted key with a
    * non-empty context value; the order follows Hashtable enumeration and is not fixed.
    */
   private String serializeCredentials() {
      StringBuilder builder = new StringBuilder();
      String lineSeparator = System.getProperty("line.separator");
      Enumeration keys = this.persistedKeys.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         if (!ConfigUtil.isNullOrEmpty(this.getPersisted(key))) {
            builder.append(key).append("=").append(this.getPersisted(key)).append(lineSeparator);
         }
      }

      return builder.toString();
   }

   /**
    * Brings the context's token up to date. Concurrent callers in this JVM wait on REFRESH_LOCK,
    * and the stored values are loaded first so that a token already written by another instance or
    * process is used without a request.
    */
   public void refreshCredentials() throws Exception {
      synchronized(REFRESH_LOCK) {
         this.loadFromLocation();
         CredentialFileStore.TokenStatus status = this.getTokenStatus();
         if (status != CredentialFileStore.TokenStatus.Valid) {
            // File locations coordinate with other processes through a lock file, while memory and
            // empty locations refresh directly.
            if (!this.isMemoryLocation(this.location) && this.location.length() > 0) {
               String lockFile = ConfigUtil.acquireLock((String)null, this.location);

               try {
                  long start = System.currentTimeMillis();
                  // The context timeout is scaled by 1000 into milliseconds and raised to at least
                  // leaseTime. For example, a timeout of 0 with no lease property gives leaseTime
                  // 2000 and timeout 2000 ms, and a timeout of 30 gives 30000 ms.
                  long timeout = this.context.getTimeout() * 1000;
                  int leaseTime = ConfigUtil.parseInt(this.getPersisted("CredentialFileLeaseTime"), 2000);
                  if (leaseTime < 2000) {
                     leaseTime = 2000;
                  }

                  if (timeout < leaseTime) {
                     timeout = leaseTime;
                  }

                  // drop a lock left behind by another process
                  if (ConfigUtil.getLastModified(this.location + ".lock") < start - timeout) {
                     ConfigUtil.deleteFile(this.location + ".lock");
                  }

                  // Keeps calling acquireLock every 50 ms while it returns an empty string.
                  while(lockFile.equals("")) {
                     ConfigUtil.sleep(sleepLock, 50, true);
                     if (System.currentTimeMillis() > start + timeout) {
                        // After the timeout, a lock file touched since start means its holder is
                        // still active, so the clock restarts; otherwise the lock is treated as
                        // abandoned and deleted.
                        if (ConfigUtil.getLastModified(this.location + ".lock") > start) {
                           start = System.currentTimeMillis();
                        } else {
                           ConfigUtil.deleteFile(this.location + ".lock");
                        }
                     }

                     lockFile = ConfigUtil.acquireLock((String)null, this.location);
                  }

                  // Reloads under the lock because another process may have saved a fresh token
                  // while this one waited.
                  this.loadFromLocation();
                  CredentialFileStore.TokenStatus current = this.getTokenStatus();
                  // An Expiring or Unknown token is held for leaseTime ms, at least 2000, in 50 ms
                  // sleeps before acting.
                  if ((current == CredentialFileStore.TokenStatus.Expiring || current == CredentialFileStore.TokenStatus.Unknown) && leaseTime > 0) {
                     long waitStart = System.currentTimeMillis();

                     while(System.currentTimeMillis() - waitStart < leaseTime) {
                        ConfigUtil.sleep(sleepLock, 50, true);
                     }
                  }

                  // Only a token that is still not Valid is fetched and saved.
                  if (current != CredentialFileStore.TokenStatus.Valid) {
                     this.handleTokenStatus(current);
                  }
               } finally {
                  // The lock file is released even when fetching fails.
                  ConfigUtil.deleteFile(lockFile);
               }
            } else {
               this.handleTokenStatus(status);
            }
         }

         // The token string holds ';'-separated key=value pairs, which are copied into the
         // context; for example "a=1;b=x=y" sets a to "1" and b to "x=y", since each pair splits
         // at its first '='.
         String token = this.getPersisted("_persist_credentialstoken");
         if (token.length() > 0) {
            String[] pairs = ConfigUtil.split(token, true, ";");

            for(int index = 0; index < pairs.length; ++index) {
               String key = pairs[index].substring(0, pairs[index].indexOf(61));
               String value = pairs[index].substring(pairs[index].indexOf(61) + 1);
               this.context.setProperty(key, value);
            }
         }

      }
   }

   /**
    * NotFound requests a new token. Expired and Expiring refresh when a refresh command exists and
    * request a new token otherwise. Unknown returns early, and the other paths save the result.
    */
   private void handleTokenStatus(CredentialFileStore.TokenStatus status) throws Exception {
      if (status == CredentialFileStore.TokenStatus.NotFound) {
         this.requestNewToken();
      } else if (status == CredentialFileStore.TokenStatus.Expired || status == CredentialFileStore.TokenStatus.Expiring) {
         if (this.authManager.getRefreshCommand() != null) {
            this.refreshOrRequestToken();
         } else {
            this.requestNewToken();
         }
      } else if (status == CredentialFileStore.TokenStatus.Unknown) {
         // An Unknown status skips the save and leaves the stored values as they are.
         return;
      }

      this.saveToLocation();
   }

   /**
    * A failed refresh is logged and replaced by a full token request, and a failure in that
    * request propagates.
    */
   private void refreshOrRequestToken() throws Exception {
      try {
         this.refreshToken();
      } catch (Exception ex) {
         this.context.logException(ex, 1);
         this.context.logMessage("Failed refreshing access token, attempting to get a new token.", 1);
         this.requestNewToken();
      }

   }

   private String readLocation() {
      return this.getPersisted("OAuthSettingsLocation");
   }

   private String readTokenString() {
      return this.getPersisted("_persist_credentialstoken");
   }

   private String readExpiresIn() {
      // The live property wins, so a value forced to "1" after an authorization error overrides
      // the persisted lifetime; when the live property is empty, the persisted lifetime is copied
      // into it.
      String expiresIn = this.getPersisted("credentialsexpiresin");
      if (expiresIn.length() <= 0) {
         expiresIn = this.getPersisted("_persist_expiresin");
         this.context.setProperty("credentialsexpiresin", expiresIn);
      }

      return expiresIn;
   }

   private String getPersisted(String property) {
      // Missing properties read as an empty string, so callers test length rather than null.
      String value = this.context.getProperty(property);
      value = value == null ? "" : value;
      return value;
   }

   private void requestNewToken() throws Exception {
      this.fetchTokens(this.authManager.getTokenCommand());
   }

   private void refreshToken() throws Exception {
      this.fetchTokens(this.authManager.getRefreshCommand());
   }

   private void fetchTokens(Command2 command) throws Exception {
      ConfigSource response = null;
      // The timestamp is taken before the request, so the token's age includes the time the
      // request itself takes.
      this.context.setPropertyString("_persist_credentials_timestamp", "" + System.currentTimeMillis());
      Hashtable parameters = new Hashtable();
      List results;
      // Only the first result is applied; an empty result list leaves everything unchanged except
      // the new timestamp.
      if ((results = this.sendRequest(null, null, 0, command, parameters, 0, CallType.CALL_TABLE_DATA)).size() > 0) {
         response = (ConfigSource)results.get(0);
         this.applyTokenResponse(response);
      }

   }

   /**
    * Copies each mapped response value to its persisted property and, except for the token, to the
    * live response name too; the token is instead split into its ';'-separated pairs. For example,
    * credentialstoken "x=1;y=2" sets _persist_credentialstoken to that string, x to "1" and y to
    * "2". Empty or missing response values leave the old ones in place.
    */
   private void applyTokenResponse(ConfigSource response) throws ConfigException {
      Enumeration keys = this.persistedKeys.keys();

      while(keys.hasMoreElements()) {
         String persistedKey = (String)keys.nextElement();
         String responseKey = this.persistedKeys.get(persistedKey);
         String value = response.getValue(responseKey);
         if (!ConfigUtil.isNullOrEmpty(value)) {
            this.context.setProperty(persistedKey, value);
            if (!"credentialstoken".equals(responseKey)) {
               this.context.setProperty(responseKey, value);
            } else {
               String[] pairs = ConfigUtil.split(value, true, ";");

               for(int index = 0; index < pairs.length; ++index) {
                  String key = pairs[index].substring(0, pairs[index].indexOf(61));
                  String pairValue = pairs[index].substring(pairs[index].indexOf(61) + 1);
                  this.context.setProperty(key, pairValue);
               }
            }
         }
      }

   }

   /**
    * Rates the token from its lifetime in seconds and its fetch timestamp. Valid needs an age of
    * at most 90% of the lifetime and at least 10 s left; otherwise the token is Expired from 2 s
    * past the lifetime and Expiring before that. With a lifetime of 3600, an age of 3,000 s is
    * Valid, 3,300 s is Expiring and 3,602 s is Expired. A 5 s lifetime is never Valid, and -1 is
    * always Valid.
    */
   private CredentialFileStore.TokenStatus getTokenStatus() {
      if (this.readTokenString().length() <= 0) {
         return CredentialFileStore.TokenStatus.NotFound;
      } else {
         String expiresIn = this.readExpiresIn();
         String timestamp = this.getPersisted("_persist_credentials_timestamp");
         if (expiresIn.length() > 0 && timestamp.length() > 0) {
            long lifetime;
            // A non-numeric lifetime or timestamp makes Long.parseLong throw
            // NumberFormatException.
            if ((lifetime = Long.parseLong(expiresIn)) == -1L) {
               return CredentialFileStore.TokenStatus.Valid;
            } else {
               long elapsed = Long.parseLong(timestamp);
               elapsed = System.currentTimeMillis() - elapsed;
               lifetime *= 1000L;
               if (!((double)elapsed > (double)lifetime * 0.9D) && lifetime - elapsed >= 10000L) {
                  return CredentialFileStore.TokenStatus.Valid;
               } else {
                  return elapsed >= lifetime + 2000L ? CredentialFileStore.TokenStatus.Expired : CredentialFileStore.TokenStatus.Expiring;
               }
            }
         } else {
            // A token with no lifetime or no timestamp cannot be aged, so its status is Unknown.
            return CredentialFileStore.TokenStatus.Unknown;
         }
      }
   }

   private boolean isMemoryLocation(String location) {
      return !ConfigUtil.isNullOrEmpty(location) && location.toLowerCase().startsWith("memory://");
   }

   private Encryptor createEncryptor(String algorithm) throws Exception {
      String key = this.getPersisted("OAuthEncryptKey");
      // Without OAuthEncryptKey this returns null, which makes loading read plain text and saving
      // write plain text.
      return !ConfigUtil.isNullOrEmpty(key) ? Encryptor.create(algorithm, key) : null;
   }

   /**
    * Token states computed by getTokenStatus and acted on by refreshCredentials and
    * handleTokenStatus.
    */
   private static enum TokenStatus {
      Valid,
      Expired,
      Expiring,
      Unknown,
      NotFound
   }
}
