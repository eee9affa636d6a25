/*
 * Reads a profile package, a zip-style archive, from a local path or an http/https URL; a remote
 * archive is first downloaded once into a temporary cache file. Each public call opens a fresh
 * stream, lets JarExtractor classify the entries, pulls the requested entries into memory through
 * its callbacks, and closes everything in a finally block. Resource names and manifest attributes
 * are cached in fields after the first read. getProfile can check a chain before returning an
 * entry: the .SF file against the block file, the manifest against the .SF digest, the entry's
 * manifest section against the .SF, and the entry bytes against the manifest. deleteCachedFile
 * removes the downloaded copy.
 */
package DordeNor;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ProfilePackage implements ProfileProvider
{
  /**
   * Local path or URL; openStream rejects it when null or empty.
   */
  private String location;
  /**
   * Path of the downloaded copy of a remote archive; set only after a complete download, so it
   * stays empty after a failed one.
   */
  private String cachedFile;

  /**
   * Null until getResourceNames first scans the archive.
   */
  private List<String> resourceNames;
  /**
   * Main-section manifest attributes; filled by getAttributes or as a side effect of a verified
   * getProfile.
   */
  private Hashtable<String, String> attributes;


  public ProfilePackage(String location)
  {
    this.location = location;
  }

  @Override
  public List<String> getResourceNames() throws Exception
  {
    // The archive is scanned only on the first call; later calls return the same list without
    // reopening the stream.
    if (this.resourceNames == null)
    {
      JarExtractor extractor = new JarExtractor();
      try
      {
        // Every call opens a new stream; for a remote location the first open also triggers the
        // download.
        extractor.open(this.openStream());
        extractor.scanEntries();
        // These are the top-level entries whose names end in .rsd, ignoring case.
        this.resourceNames = extractor.getDescriptorFiles();
      }
      finally
      {
        // Close failures are swallowed so they cannot replace an exception thrown by the try body.
        try { extractor.close(); } catch (Exception ex) {}
      }
    }
    return this.resourceNames;
  }

  @Override
  public Hashtable<String, String> getAttributes() throws Exception
  {
    if (this.attributes == null)
    {
      JarExtractor extractor = new JarExtractor();
      try
      {
        extractor.open(this.openStream());
        extractor.scanEntries();

        String manifest = extractor.getManifestFile();
        // An archive without a META-INF .mf entry yields an empty table, which is cached so the
        // archive is not scanned again.
        if (CoreUtil.isNullOrEmpty(manifest))
          this.attributes = new Hashtable<String, String>();
        else
        {
          // Entry bytes exist only after extractTo, because they are captured by the extraction
          // callbacks.
          extractor.extractTo(manifest);

          byte[] data = extractor.getEntryBytes(manifest);
          this.attributes = this.parseAttributes(data);
        }
      }
      finally
      {
        try { extractor.close(); } catch (Exception ex) {}
      }
    }
    return this.attributes;
  }

  /**
   * Returns null for an unsigned archive; with verify the .SF and block bytes go to the verifier
   * and the signer thumbprint comes back, otherwise the thumbprint is read from the block alone.
   */
  @Override
  public String getSignature(boolean verify) throws Exception
  {
    JarExtractor extractor = new JarExtractor();
    try
    {
      extractor.open(this.openStream());
      extractor.scanEntries();

      String block = extractor.getBlockFile();
      if (CoreUtil.isNullOrEmpty(block))
        return null;

      if (verify)
      {
        String sign = extractor.getSignatureFile();
        if (CoreUtil.isNullOrEmpty(sign))
          throw new Exception("Unable to find the signature file in the profile archive.");

        // Filters are joined with '|' so a single extraction pass captures both entries.
        extractor.extractTo(sign + "|" + block);

        byte[] data1 = extractor.getEntryBytes(sign);
        byte[] data2 = extractor.getEntryBytes(block);

        if (data1 == null || data2 == null)
          throw new Exception("Unable to find the signature file or digital signature in the profile archive.");

        return this.getThumbprint(data1, data2);
      }
      else
      {
        extractor.extractTo(block);

        byte[] data = extractor.getEntryBytes(block);
        if (data == null)
          throw new Exception("Unable to read the digital signature file.");

        return this.getThumbprint(null, data);
      }
    }
    finally
    {
      try { extractor.close(); } catch (Exception ex) {}
    }
  }
  /**
   * Without verify, scanEntries is never called, so block stays null and the entry is read
   * directly with no checks.
   */
  @Override
  public String getProfile(String profile, boolean verify) throws Exception
  {
    if (CoreUtil.isNullOrEmpty(profile))
      throw new Exception("The profile name is empty.");

    JarExtractor extractor = new JarExtractor();
    try
    {
      extractor.open(this.openStream());

      String block = null;
      if (verify)
      {
        // Scanning is needed only to find the META-INF names.
        extractor.scanEntries();
        block = extractor.getBlockFile();
      }

      byte[] content;
      // When verify is set but the archive has no .rsa or .dsa file, the else branch reads the
      // entry unchecked.
      if (!CoreUtil.isNullOrEmpty(block))
      {
        String sign = extractor.getSignatureFile();
        String manifest = extractor.getManifestFile();
        if (CoreUtil.isNullOrEmpty(sign) || CoreUtil.isNullOrEmpty(manifest))
          throw new Exception("Unable to find the signature file or manifest in the profile archive.");

        // extract content.
        extractor.extractTo(CoreUtil.format("{0}|{1}|{2}|{3}", new String[]{profile, block, sign, manifest}));

        byte[] block_bytes = extractor.getEntryBytes(block);
        byte[] sign_bytes = extractor.getEntryBytes(sign);
        byte[] mf_bytes = extractor.getEntryBytes(manifest);

        if (block_bytes == null || sign_bytes == null || mf_bytes == null)
          throw new Exception("Unable to find the signature file, digital signature or manifest file in the profile archive.");

        // verify signature.
        if (!this.verifySignatureFile(sign_bytes, block_bytes))
          throw new Exception("Invalid signature digest for .SF file.");

        // Compares a hash of the whole manifest with the value of the .SF attribute ending in
        // -Digest-Manifest.
        if (!this.verifyManifestDigest(mf_bytes, sign_bytes))
          throw new Exception("Invalid signature digest for .MF file.");

        content = extractor.getEntryBytes(profile);
        if (content == null)
          throw new Exception("Unable to find the '"+profile+"' profile in the profile archive.");

        // Checks two links: the entry's manifest section against the .SF digest, then the content
        // against the manifest digest.
        if (!this.verifyEntryDigest(profile, content, sign_bytes, mf_bytes))
          throw new Exception("Invalid signature digest for '"+profile+"' file.");

        // Reuses the manifest bytes already in memory, so a later getAttributes needs no second
        // pass.
        if (this.attributes == null)
          this.attributes = this.parseAttributes(mf_bytes);
      }
      else
      {
        extractor.extractTo(profile);
        content = extractor.getEntryBytes(profile);
      }

      // Also reached on the unchecked path when the entry is absent.
      if (content == null)
        throw new Exception("Unable to find the '"+profile+"' profile in the profile archive.");

      return CoreUtil.getString(content, "utf-8");
    }
    finally
    {
      try { extractor.close(); } catch (Exception ex) {}
    }
  }

  @Override
  public void deleteCachedFile()
  {
    // Only a remote location ever sets cachedFile; errors while deleting are ignored.
    if (this.cachedFile != null)
    {
      try { CoreUtil.deleteFile(this.cachedFile); }
      catch (Exception ex) {}
    }
  }





  /**
   * Collects name/value pairs until the first attribute whose name CoreUtil.isEqual matches
   * "NAME", which limits it to the leading section; a repeated name keeps its last value.
   */
  private Hashtable<String, String> parseAttributes(byte[] data) throws Exception
  {
    AttributeReader reader = new AttributeReader(data);
    Hashtable<String, String> attrs = new Hashtable<String, String>();
    while (reader.nextAttribute() && !CoreUtil.isEqual("NAME", reader.getName()))
    {
      attrs.put(reader.getName(), reader.getValue());
    }
    return attrs;
  }

  /**
   * Returns a stream over the local file, downloading first when the location is remote.
   */
  private InputStream openStream() throws Exception
  {
    String path = this.location;
    if (CoreUtil.isNullOrEmpty(path))
      throw new Exception("Unable to open profile package, the 'Location' property is required.");

    boolean remote = false;
    try
    {
      // URI.create throws on invalid syntax, such as a path containing spaces or backslashes; that
      // path is then treated as a local file.
      URI uri = URI.create(path);
      remote = CoreUtil.textEquals(uri.getScheme(), "http", true) || CoreUtil.textEquals(uri.getScheme(), "https", true);
    }
    catch (Exception ex)
    {
      remote = false;
    }

    if (remote)
    {
      // synchronize the remote path.
      if (CoreUtil.isNullOrEmpty(this.cachedFile))
      {
        // cachedFile is checked again inside the lock so that concurrent first calls download only
        // once.
        synchronized (this)
        {
          if (CoreUtil.isNullOrEmpty(this.cachedFile))
          {
            CacheNameBuilder namer = new CacheNameBuilder();
            namer.setSource(this.location);
            String tmpFile = CoreUtil.combinePath(PathUtil.getTempDir(), namer.getFileName());

             // The output stream below opens in append mode, so a leftover file from an earlier
             // run would otherwise be extended.
             if (CoreUtil.fileExists(tmpFile))
               CoreUtil.deleteFile(tmpFile);

            InputStream src = null;
            FileOutputStream dst = null;
            try
            {
              src = new UrlStreamOpener().open(path, "r", false);
              dst = new FileOutputStream(tmpFile, true);
              int byteCount = 10240;
              byte[] buffer = new byte[byteCount];

              int readed = 0;
              // Copies in 10240-byte chunks; the loop stops when read returns -1 at end of stream,
              // or 0.
              while ((readed = src.read(buffer, 0, byteCount)) > 0)
              {
                dst.write(buffer, 0, readed);
              }

              // Set only after the full copy, so a failed download leaves the field empty and the
              // next call retries.
              this.cachedFile = tmpFile;
            }
            catch (Exception ex)
            {
              // Removes the partial file, then rethrows the original exception.
              try { CoreUtil.deleteFile(tmpFile); } catch (Exception ex2) {}
              throw ex;
            }
            finally
            {
              if (src != null) try { src.close(); } catch (Exception ex) {}
              if (dst != null) try { dst.close(); } catch (Exception ex) {}
            }
          }
        }
      }
      // From here on, remote and local locations are read the same way.
      path = this.cachedFile;
    }

    FileStreamOpener loader = new FileStreamOpener(null);
    return loader.open(path, "r", false);
  }

  /**
   * With no signature, the thumbprint comes straight from a config call on the encoded block;
   * otherwise the pair is passed to VerifyMessageSignature and the signer thumbprint is read
   * afterwards.
   */
  private String getThumbprint(byte[] signature, byte[] block) throws Exception
  {
    if (signature == null)
    {
      MessageVerifier enc = new MessageVerifier();
      return enc.config("SignerCertsThumbprint=" + CoreUtil.encodeBytes(block));
    }
    else
    {
      MessageVerifier enc = new MessageVerifier();
      enc.config("VerifyMessageSignature=" + CoreUtil.encodeBytes(signature) +"," + CoreUtil.encodeBytes(block));
      return enc.getSignerThumbprint();
    }
  }

  /**
   * Passes the .SF bytes and the block bytes, each encoded with CoreUtil.encodeBytes, to a
   * VerifyMessageSignature config call.
   */
  private boolean verifySignatureFile(byte[] signatureBytes, byte[] derBytes) throws Exception
  {
    MessageVerifier enc = new MessageVerifier();
    enc.config("VerifyMessageSignature=" + CoreUtil.encodeBytes(signatureBytes) +"," + CoreUtil.encodeBytes(derBytes));
    return true;
  }

  /**
   * Takes the first .SF attribute whose name ends in -DIGEST-MANIFEST, ignoring case; the prefix
   * is the algorithm, so SHA-256-Digest-Manifest gives SHA-256.
   */
  private boolean verifyManifestDigest(byte[] manifestBytes, byte[] signatureBytes) throws Exception
  {
    String algorithm = null;
    String digest = null;
    AttributeReader reader = new AttributeReader(signatureBytes);
    while (reader.nextAttribute())
    {
      if (CoreUtil.endsWith(reader.getName(), "-DIGEST-MANIFEST", true))
      {
        algorithm = reader.getName().replaceAll("(?i)-DIGEST-MANIFEST$", "");
        digest = reader.getValue();
        break;
      }
    }
    if (CoreUtil.isNullOrEmpty(algorithm) || CoreUtil.isNullOrEmpty(digest))
      throw new Exception("Unable to find the 'DIGEST-MANIFEST' attribute in .SF file.");

    byte[] manifestDigest = CoreUtil.decodeBytes(digest);

    Digest dig = new Digest();
    dig.algorithm = algorithm;
    dig.digest = manifestDigest;

    return this.verifyDigest(dig, manifestBytes);
  }
  /**
   * Throws instead of returning false when no digest is found for the entry.
   */
  private boolean verifyEntryDigest(String entry, byte[] content, byte[] signatureBytes, byte[] manifestBytes) throws Exception
  {
    Digest dig = this.findManifestDigest(entry, manifestBytes, signatureBytes);
    if (dig == null || dig.algorithm == null || dig.digest == null)
      throw new Exception(CoreUtil.format("Unable find the '{0}' digest in the .MF file", new String[]{entry}));

    return this.verifyDigest(dig, content);
  }
  /**
   * The stored digest was decoded to raw bytes, so the new hash is requested unencoded for a
   * byte-by-byte comparison.
   */
  private boolean verifyDigest(Digest dig, byte[] content) throws Exception
  {
    // compute the SHA-1 or SHA-256 digest of the content
    DigestCalculator dig1 = new DigestCalculator();

    // Only SHA1 and SHA-256 are accepted, ignoring case; a name spelled SHA-1 falls through to the
    // exception.
    if (CoreUtil.textEquals(dig.algorithm, "SHA1", true))
    {
      dig1.setAlgorithm(0);
    }
    else if (CoreUtil.textEquals(dig.algorithm, "SHA-256", true))
    {
      dig1.setAlgorithm(2);
    }
    else
      throw new Exception(CoreUtil.format("Unsupported the algorithm '{0}'.", new String[]{dig.algorithm}));

    dig1.update(content, 0, content.length);
    dig1.setEncoded(false);
    dig1.finish();

    byte[] newDigest = dig1.getHashBytes();
    return bytesEqual(dig.digest, newDigest);
  }

  /**
   * Hashes the entry's manifest section with the .SF algorithm and compares it to the .SF digest,
   * then returns the manifest's own digest for the entry.
   */
  private Digest findManifestDigest(String entryName, byte[] mf, byte[] signature) throws Exception
  {
    byte[] section = this.findSection(mf, entryName);
    if (section == null)
      throw new Exception(CoreUtil.format("Unable find the '{0}' digest in the .MF file.", new String[]{entryName}));

    Digest signatureDigest = this.readDigestEntry(entryName, signature);
    if (signatureDigest == null || signatureDigest.algorithm == null || signatureDigest.digest == null)
      throw new Exception(CoreUtil.format("Unable find the '{0}' digest in the .SF file.", new String[]{entryName}));

    if (!this.verifyDigest(signatureDigest, section))
      throw new Exception("Invalid signature file digest.");

    return this.readManifestEntry(entryName, mf);
  }
  /**
   * Finds the attribute whose value equals the entry name, then takes only the next attribute as
   * "<algorithm>-Digest"; null if the name is absent or is the last attribute.
   */
  private Digest readDigestEntry(String entryName, byte[] signatureBytes) throws Exception
  {
    AttributeReader reader = new AttributeReader(signatureBytes);
    while (reader.nextAttribute())
    {
      if (!CoreUtil.isEqual(reader.getValue(), entryName))
        continue;

      if (reader.nextAttribute())
      {
        Digest dig = new Digest();
        dig.algorithm = reader.getName().replaceAll("(?i)-DIGEST$", "");
        dig.digest = CoreUtil.decodeBytes(reader.getValue());
        return dig;
      }
      break;
    }
    return null;
  }
  /**
   * Same lookup as readDigestEntry, run over the manifest bytes.
   */
  private Digest readManifestEntry(String entryName, byte[] mfBytes) throws Exception
  {
    AttributeReader reader = new AttributeReader(mfBytes);
    while (reader.nextAttribute())
    {
      if (!CoreUtil.isEqual(reader.getValue(), entryName))
        continue;

      if (reader.nextAttribute())
      {
        Digest dig = new Digest();
        dig.algorithm = reader.getName().replaceAll("(?i)-DIGEST$", "");
        dig.digest = CoreUtil.decodeBytes(reader.getValue());
        return dig;
      }
      break;
    }
    return null;
  }

  /**
   * Searches for the first case-insensitive occurrence of the entry name anywhere in the manifest,
   * then widens it to a span from the start of that line through the line break of the following
   * blank line.
   */
  private byte[] findSection(byte[] mf, String entryName) throws Exception
  {
    byte[] key = CoreUtil.getBytes(entryName, "utf-8");
    int index = indexOfIgnoreCase(mf, key);
    if (index > -1)
    {
      int start = findLineStart(mf, index);

      int end = findLineEnd(mf, index);
      if (end <= -1)
        return null;

      byte[] section = new byte[end+1-start];
      System.arraycopy(mf, start, section, 0, section.length);
      return section;
    }
    return null;
  }

  /**
   * Walks back to the previous CR or LF and returns the index just after it, or 0 when the match
   * is on the first line.
   */
  private static int findLineStart(byte[] mf, int from)
  {
    int i = from;
    for (; i > -1; i--)
    {
      byte ch = mf[i];
      if (ch == '\r' || ch == '\n')
      {
        i++;
        return i;
      }
    }
    return 0;
  }
  /**
   * Walks forward line by line until a line break is followed directly by another break. For
   * "Name: a\r\nSHA-256-Digest: x\r\n\r\n" it returns the index of the final \n, so the section
   * includes the blank line. It returns -1 when there is no break at all, or the last break when
   * the data ends without a blank line.
   */
  private static int findLineEnd(byte[] mf, int from)
  {
    int index = findNextLineBreak(mf, from);
    while (index != -1 && index+1 < mf.length)
    {
      byte ch = mf[index+1];
      index = findNextLineBreak(mf, index+1);
      if (ch == '\r' || ch == '\n')
      {
        // an empty line ends the section
        return index;
      }
    }
    return index;
  }
  /**
   * A CRLF pair counts as one break and its LF index is returned; a lone CR or LF returns its own
   * index.
   */
  private static int findNextLineBreak(byte[] mf, int from)
  {
    int i = from;
    for (; i < mf.length; i++)
    {
      byte ch = mf[i];
      if (ch == '\n')
      {
        return i;
      }
      else if (ch == '\r')
      {
        if (i+1 < mf.length && mf[i+1] == '\n')
          return i+1;

        return i;
      }
    }
    return -1;
  }
  /**
   * Folds only ASCII letters of the input byte to match the key byte; any other byte must match
   * exactly. Returns -1 as soon as the key would run past the end of the input.
   */
  private static int indexOfIgnoreCase(byte[] input, byte[] value)
  {
    if (input == null || value == null)
      return -1;

    if (input.length < value.length)
      return -1;

    for (int i = 0; i < input.length; i++)
    {
      int j = 0;
      for (; j < value.length; j++)
      {
        if (i+j >= input.length)
          return -1;

        if (input[i+j] != value[j])
        {
          byte ch = input[i+j];
          if ('a'<=ch && ch<='z')
          {
            if (ch-32 != value[j])
              break;
          }
          else if ('A'<=ch && ch<='Z')
          {
            if (ch+32 != value[j])
              break;
          }
          else
            break;
        }
      }

      if (j == value.length)
        return i;
    }
    return -1;
  }

  /**
   * Two null arrays count as equal; one null or a length difference does not.
   */
  private static boolean bytesEqual(byte[] b1, byte[] b2)
  {
    if (b1 == null && b2 == null)
      return true;

    if (b1 != null && b2 != null && b1.length == b2.length)
    {
      for (int i = 0; i < b1.length; i++)
      {
        if (b1[i] != b2[i])
          return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Holds an algorithm name with its -Digest suffix removed, and the decoded digest bytes.
   */
  class Digest
  {
    public String algorithm;
    public byte[] digest;
  }


  /**
   * Reads "Name: value" lines from manifest-style bytes, joining continuation lines that begin
   * with a space; offset marks where the next token starts.
   */
  class AttributeReader
  {
    private byte[] data;
    private int offset;
    private String currentName;
    private String currentValue;
    private ResponseBuffer decoder;
    private boolean inValue;

    public AttributeReader(byte[] data)
    {
      this.data = data;
      this.offset = 0;
      this.decoder = new ResponseBuffer();
    }

    public String getName() { return currentName; }
    public String getValue() { return currentValue; }

    /**
     * The name runs up to the first ':'; the value runs until a line break followed by a byte
     * other than a space.
     */
    public boolean nextAttribute() throws Exception
    {
      this.inValue = false;
      this.currentName = this.readToken();
      if (this.currentName == null)
        return false;

      this.inValue = true;
      this.currentValue = this.readToken();
      return true;
    }

    /**
     * Leading spaces are skipped until a byte is appended. For "A: 1\r\n 2\r\nB: 3" the value read
     * after "A" is "12": the space after the break marks a continuation and is dropped, and 'B'
     * after a break starts the next token. A ':' inside a value is kept.
     */
    private String readToken() throws Exception
    {
      if (this.offset >= this.data.length)
        return null;

      int tokenOffset = -1;
      boolean wrap = false;

      this.decoder.reset();
      for (int i = this.offset; i < this.data.length; i++)
      {
        byte ch = this.data[i];
        if (ch == ' ' && this.decoder.length() == 0)
          continue;

        if (ch == ':' && !this.inValue)
        {
          tokenOffset = i + 1;
          break;
        }
        else if (ch == '\r' || ch == '\n')
        {
          wrap = true;
          continue;
        }

        if (wrap)
        {
          if (ch != ' ')
          {
            tokenOffset = i;
            break;
          }
          wrap = false;
          continue;
        }

        this.decoder.appendBytes(new byte[] { ch });
      }

      // With no terminator the token runs to the end of the data, and the next call returns null.
      if (tokenOffset == -1)
        tokenOffset = this.data.length;

      this.offset = tokenOffset;
      return CoreUtil.getString(this.decoder.getBytes(), "utf-8");
    }
  }


  /**
   * Drives ManifestJarWriter, which reports each extracted entry through the listener callbacks;
   * the bytes are kept in memory, keyed by upper-cased entry path.
   */
  class JarExtractor implements ExtractListener
  {
    private InputStream input;
    private ManifestJarWriter extractor;

    private Exception error;
    private ResponseBuffer currentEntry;
    private String currentName;

    private List<String> descriptorFiles;
    private String signatureFile;
    private String blockFile;
    private String manifestFile;

    /**
     * Entry bytes filled by onEntryEnd and read back by getEntryBytes.
     */
    private Hashtable<String, byte[]> digests = new Hashtable<String, byte[]>();;


    public JarExtractor()
    {

    }

    /**
     * Only the first call takes effect; a later stream is ignored.
     */
    public void open(InputStream stream)
    {
      if (this.extractor == null)
      {
        this.extractor = new ManifestJarWriter(this, this);
        this.extractor.setInputStream(stream);
        this.input = stream;
      }
    }
    public void close() throws Exception
    {
      if (this.extractor != null)
      {
        this.extractor.close();
      }
      if (this.input != null)
        this.input.close();
    }

    /**
     * Runs once per extractor. Root-level .rsd entries are collected; under META-INF, each of .sf,
     * .rsa or .dsa, and .mf fills a single slot, so a later match replaces an earlier one.
     */
    public void scanEntries()
    {
      if (this.descriptorFiles == null)
      {
        this.descriptorFiles = new ArrayList<String>();
        this.extractor.readEntries();

        Vector entries = this.extractor.getEntries();
        for (int i = 0; i < entries.size(); i++)
        {
          ArchiveEntry entry = (ArchiveEntry)entries.get(i);
          String entryName = entry.getName();
          String name = CoreUtil.getDirectoryName(entryName);
          // An empty directory name or a lone slash means the entry sits at the archive root.
          if (CoreUtil.isNullOrEmpty(name) || CoreUtil.isEqual("\\", name) || CoreUtil.isEqual("/", name))
          {
            // '.rsd' file descriptor.
            if (CoreUtil.endsWith(entryName, ".rsd", true))
            {
              this.descriptorFiles.add(entry.getName());
            }
          }
          else if (CoreUtil.isEqual("META-INF", name))
          {
            // signature file.
            if (CoreUtil.endsWith(entryName, ".sf", true))
              this.signatureFile = entry.getName();

            // signature block file.
            else if (CoreUtil.endsWith(entryName, ".rsa", true))
              this.blockFile = entry.getName();
            else if (CoreUtil.endsWith(entryName, ".dsa", true))
              this.blockFile = entry.getName();

            // manifest file.
            else if (CoreUtil.endsWith(entryName, ".mf", true))
              this.manifestFile = entry.getName();
          }
        }
      }
    }

    /**
     * Filters are entry names separated by '|'; output goes to the callbacks instead of to disk,
     * and an error recorded during extraction is rethrown here.
     */
    public void extractTo(String filters) throws Exception
    {
      if (!CoreUtil.isNullOrEmpty(filters))
      {
        this.extractor.setExtractToStream(true);
        this.extractor.setOverwrite(false);
        this.extractor.extract(filters);
        if (this.error != null)
          throw new Exception("Unable to extract the files", this.error);
      }
    }

    public List<String> getDescriptorFiles()
    {
      return this.descriptorFiles;
    }
    public String getBlockFile()
    {
      return this.blockFile;
    }
    public String getSignatureFile()
    {
      return this.signatureFile;
    }
    public String getManifestFile()
    {
      return this.manifestFile;
    }
    /**
     * Lookup ignores case because keys are stored upper-cased; returns null for an entry that was
     * never extracted.
     */
    public byte[] getEntryBytes(String entryName)
    {
      if (!CoreUtil.isNullOrEmpty(entryName))
      {
        entryName = entryName.toUpperCase();
        if (this.digests.containsKey(entryName))
          return this.digests.get(entryName);
      }
      return null;
    }

    /**
     * Appends each chunk to the buffer created by onEntryStart; a failure is kept for extractTo to
     * report.
     */
    @Override
    public void onData(byte[] data, String entryPath, long totalLength, int progressPercent)
    {
      this.currentName = entryPath;
      try {
        this.currentEntry.appendBytes(data);
      }
      catch (Exception ex)
      {
        this.error = ex;
      }
    }
    /**
     * Keeps only the first error, so later callbacks do not overwrite its cause.
     */
    @Override
    public void onError(String errText, int index, int expandIndex, String expandText, boolean[] ignoreFlag)
    {
      if (this.error == null)
      {
        this.error = new Exception(CoreUtil.format("Unable to extract '{0}' file. Error[{1}]: {2}.", new String[]{expandText, index+"", errText}));
      }
    }
    @Override
    public void onNames(String[] fileNames, boolean[] cancelFlag)
    {
    }
    @Override
    public void onEntryStart(int count, boolean[] flag)
    {
      this.currentName = null;
      this.currentEntry = new ResponseBuffer();
    }
    /**
     * An entry that never produced data has no name and is not stored; both fields are then
     * cleared for the next entry.
     */
    @Override
    public void onEntryEnd(int count)
    {
      if (!CoreUtil.isNullOrEmpty(this.currentName))
      {
        this.digests.put(this.currentName.toUpperCase(), this.currentEntry.getBytes());
      }
      this.currentName = null;
      this.currentEntry = null;
    }
  }
}
