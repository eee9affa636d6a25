/*
 * Loads the certificates of a PKCS #7 signed-data blob, given as bytes or as a file path, and
 * looks one up by name or encoding. load reads the file if asked and unwraps PEM armor.
 * parseCertificate then decodes the structure, appends one entry per certificate to the inherited
 * entries list, and has sortChain reorder that list by issuer. findEntry copies the chosen entry
 * into a CertificateInfo, and the static helpers build a signed-data structure and add certificate
 * bytes to it.
 */
package DordeNor;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

public class Pkcs7CertificateReader extends CertificateStore implements CertificateSource
{
  protected Pkcs7CertificateReader()
  {
  }
  
  // load
  @Override
  public void load(int inputType, byte[] source, String password)
  {
    // Type 11 means source holds a file path; the whole file then replaces source, read in 64 KiB
    // chunks until read returns -1.
    if (inputType == 11)
    {
      File f = new File(CodecUtil.bytesToString(source));
      
      if (f.exists() == false)
        throw new CodedException(303, "Could not open file (" + f.getName() + ").");
      
      ByteBuilder bb = new ByteBuilder();
      byte[] buffer = new byte[64 * 1024];
      int bytesRead = 0;
      
      try
      {
        FileInputStream inputStream = new FileInputStream(f);
        
        while ((bytesRead = inputStream.read(buffer)) > 0)
          bb.append(buffer, 0, bytesRead);
        
        inputStream.close();
      }
      catch (Exception e)
      {
        throw new CodedException(305, "Could not read file (" + f.getName() + ").");
      }
      
      source = bb.toByteArray();
    }
    
    byte[] pkcs7CertificatePrefix = CodecUtil.stringToBytes("-----BEGIN PKCS7-----");
    byte[] certificatePostfix = CodecUtil.stringToBytes("-----END PKCS7-----");
    
    // Text starting with the PEM header is cut down to its Base64 body and decoded; any other
    // input is taken as DER bytes unchanged.
    if (ByteBuilder.regionMatches(pkcs7CertificatePrefix, 0, source, 0, pkcs7CertificatePrefix.length))
    {
      int pos;
      
      // Skip past the prefix and any line break
      for (pos = pkcs7CertificatePrefix.length ; pos < source.length && (source[pos] == 13 || source[pos] == 10) ; pos++);
      
      int endPos = ByteBuilder.indexOf(source, certificatePostfix);
      
      if (endPos >= 0)
      {
        // Skip back past the postfix and any prior line break
        for (endPos-- ; endPos >= 0 && (source[endPos] == 13 || source[endPos] == 10) ; endPos--);
        
        // Example: header (21 chars), CRLF, four Base64 chars, CRLF, footer; pos is 23, endPos
        // walks back from 29 to 26, so the length is 4.
        int certificateLen = endPos - pos + 1;
        byte[] encodedCertificate = CodecUtil.subArray(source, pos, certificateLen);
        byte[] decodedCertificate = CodecUtil.decodeBase64(encodedCertificate);
        source = decodedCertificate;
      }
      else
        throw new CodedException(0, "Cannot find '-----END PKCS7-----' in the P7B file.");
    }
    
    parseCertificate(source);
  }
  
  // parseCertificate
  private void parseCertificate(byte[] binaryData)
  {
    ContentInfo ci = new ContentInfo();
    ci.decode(binaryData);
    
    // Only signed-data content is accepted; any other content type fails with code 271.
    if (!(ci.content.value instanceof SignedData))
      throw new CodedException(271, "Blob is not a correct PKCS7 structure.");
    
    SignedData sd = (SignedData)ci.content.value;
    CertificateEntry rec = null;
    
    for (int i = 0 ; i < sd.certificates.size() ; i++)
    {
      rec = new CertificateEntry();
      rec.certificate = (CertificateHolder)sd.certificates.get(i);
      rec.alias = getSubject(rec.certificate);
      // Entries are appended, so entries from an earlier load on this object stay in the list and
      // are sorted together with these.
      entries.add(rec);
    }
    
    sortChain(entries);
  }
  
  // sortChain
  private void sortChain(Vector list)
  {
    // Orders the list root-first. The first entry seeds v, the upward pass prepends each issuer
    // found, and the downward pass appends the entries issued by the current chain end. Example:
    // leaf, root, intermediate becomes root, intermediate, leaf. The list is refilled from v only,
    // so entries not linked to the chain are dropped.
    if (list.size() <= 1)
      return;
    
    Vector v = new Vector();
    CertificateEntry ce = (CertificateEntry)list.get(0);
    list.removeElementAt(0);
    v.add(ce);
    
    while ((ce = findNextInChain(ce, list, true)) != null)
      v.insertElementAt(ce, 0);
    
    ce = (CertificateEntry)v.get(0);
    
    // The downward pass starts from v.get(0), the root-most entry found, not from the seed.
    while ((ce = findNextInChain(ce, list, false)) != null)
    {
      v.add(ce);
    }
    
    list.clear();
    
    for (int i = 0 ; i < v.size() ; i++)
      list.add(v.get(i));
  }
  
  private CertificateEntry findNextInChain(CertificateEntry ce1, Vector list, boolean previous)
  {
    // With previous true it looks for the entry whose subject equals ce1's issuer, otherwise for
    // one whose issuer equals ce1's subject. The first match in list order is removed and
    // returned, so each hit shrinks the list and both loops in sortChain end; null means no match.
    CertificateEntry ce2 = null;
    String ce1SubjectName = getSubject(ce1.certificate);
    String ce1IssuerName = getIssuer(ce1.certificate);
    
    if (previous)
    {
      for (int i = 0 ; i < list.size() ; i++)
      {
        ce2 = (CertificateEntry)list.get(i);
        String sn = getSubject(ce2.certificate);
        
        if (ce1IssuerName.equals(sn))
        {
          list.removeElementAt(i);
          return ce2;
        }
      }
    }
    else
    {
      for (int i = 0 ; i < list.size() ; i++)
      {
        ce2 = (CertificateEntry)list.get(i);
        String itn = getIssuer(ce2.certificate);
        
        if (ce1SubjectName.equals(itn))
        {
          list.removeElementAt(i);
          return ce2;
        }
      }
    }
    
    return null;
  }
  
  // findEntry
  @Override
  public CertificateInfo findEntry(String nameFragment, byte[] serialNumber)
  {
    CertificateEntry foundEntry = null;
    
    // Every entry is checked, and later matches override earlier ones. "*" ends on the last entry,
    // and an exact or normalized case-insensitive subject match replaces any earlier pick. A
    // substring match is taken only while nothing is picked yet.
    for (int ii = 0 ; ii < entries.size() ; ii++)
    {
      CertificateEntry e = (CertificateEntry)entries.get(ii);
      String entrySubjectName = getSubject(e.certificate);
      
      if (nameFragment.equals("*"))
        foundEntry = e;
      else if (CodecUtil.equalsIgnoreCase(entrySubjectName, nameFragment) ||
          CodecUtil.equalsIgnoreCase(CertificateCodec.normalizeName(entrySubjectName),
          CertificateCodec.normalizeName(nameFragment)))
        foundEntry = e;
      else if (foundEntry == null &&
          (entrySubjectName.toLowerCase().indexOf(nameFragment.toLowerCase()) > -1 ||
          CertificateCodec.normalizeName(entrySubjectName).toLowerCase().indexOf(
          CertificateCodec.normalizeName(nameFragment.toLowerCase())) > -1))
        foundEntry = e;
      
      // serialNumber is compared with the entry's whole encoding from encodeCertificate, and a
      // match overrides any name match.
      if (CodecUtil.bytesEqual(serialNumber, encodeCertificate(e.certificate)))
        foundEntry = e;
    }
    
    CertificateInfo ci = new CertificateInfo();
    
    if (foundEntry != null)
    {
      // The inherited alias and certificateData fields are set from the chosen entry as a side
      // effect.
      alias = getSubject(foundEntry.certificate);
      byte[] encoded = encodeCertificate(foundEntry.certificate);
      ci.setEncoded(encoded);
      ci.setNotBefore(getNotBefore(foundEntry.certificate));
      ci.setNotAfter(getNotAfter(foundEntry.certificate));
      ci.setCriticalExtensions(getCriticalExtensions(foundEntry.certificate));
      ci.setIssuer(getIssuer(foundEntry.certificate));
      ci.setIssuerRfc(getIssuerRfc(foundEntry.certificate));
      ci.setAlias(foundEntry.alias);
      ci.setKeyAlgorithm(getKeyAlgorithmName(foundEntry.certificate));
      ci.setKeySize(getKeySize(foundEntry.certificate));
      ci.setSerialNumber(getSerialNumber(foundEntry.certificate));
      ci.setSignatureAlgorithm(getSignatureAlgorithm(foundEntry.certificate));
      ci.setSubject(alias);
      ci.setSubjectRfc(getSubjectRfc(foundEntry.certificate));
      ci.setMd5Thumbprint(CertificateCodec.thumbprint("MD5", encoded));
      ci.setSha1Thumbprint(CertificateCodec.thumbprint("SHA1", encoded));
      ci.setSha256Thumbprint(CertificateCodec.thumbprint("SHA256", encoded));
      ci.setVersion(getVersion(foundEntry.certificate));
      ci.setPrivateKey(foundEntry.privateKey);
      certificateData = ci.getEncoded();
    }
    else
      throw new CodedException(272, "Cannot find specified certificate.");
    
    return ci;
  }
  
  // newSignedData
  public static ContentInfo newSignedData()
  {
    // Outer type 1.2.840.113549.1.7.2 is PKCS #7 signedData and inner type 1.2.840.113549.1.7.1 is
    // data; both encapsulated fields are marked absent, so no content is embedded.
    ContentInfo ci = new ContentInfo();
    ci.content = new ContentHolder();
    SignedData sd = new SignedData();
    ci.content.value = sd;
    sd.encapsulatedContent.contentType.oid = "1.2.840.113549.1.7.1";
    sd.encapsulatedContent.contentType.setPresent(false);
    sd.encapsulatedContent.content.setPresent(false);
    ci.contentType.oid = "1.2.840.113549.1.7.2";
    return ci;
  }
  
  // addSigner
  public static void addSigner(ContentInfo ci, byte[] data)
  {
    // data is stored as raw certificate bytes in the certificates set. A missing ContentHolder or
    // SignedData is created first, while an existing value that is not a SignedData makes the cast
    // throw.
    if (ci.content == null)
      ci.content = new ContentHolder();
    
    SignedData sd = (SignedData)ci.content.value;
    
    if (sd == null)
    {
      sd = new SignedData();
      ci.content.value = sd;
      sd.encapsulatedContent.contentType.oid = "1.2.840.113549.1.7.1";
      sd.encapsulatedContent.contentType.setPresent(false);
      sd.encapsulatedContent.content.setPresent(false);
    }
    
    CertificateHolder ch = new CertificateHolder();
    ByteContent bc = new ByteContent();
    bc.setBytes(data);
    ch.certificate = bc;
    sd.certificates.add(ch);
  }
}
