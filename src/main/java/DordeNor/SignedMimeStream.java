package DordeNor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/* ============================================================================================= */

/**
 * The signed mime stream wraps an input stream appending signature to the end of the file.
 */
public class SignedMimeStream extends InputStream {
  
	/* ------------------------------------------------------------------------------------------- */
	/* Private members.                                                                            */
	/* ------------------------------------------------------------------------------------------- */
	private MicDigestInputStream source = null;
	private boolean binary;
	private boolean authenticatedAttributes;
	private boolean includeCertificates;
  private boolean rsaPss;
	private boolean includeChain = true;
	private boolean includeSigningTime = true;
	private boolean includeSmimeCapabilities = false;
	private boolean streaming = false;
	private int bufferLength = 0;
	private byte buffer[] = null;
	private int bufferPos = 0;
	private int hashAlgorithm = 0;
	private String boundary = "";
	/**
	 * State machine: 0 emits the opening boundary, 1 copies source blocks, 3 builds the signature
	 * part and 4 is end of stream. State 5 is streaming mode, which outputs only the signature.
	 */
	private int state = 0;
	private Vector certificates = new Vector();
	
	/* ------------------------------------------------------------------------------------------- */
	/* Constructor.                                                                                */
	/* ------------------------------------------------------------------------------------------- */
	/**
	 * Creates a stream that wraps around an input stream. It signs the data with the given certificates.
	 * 
	 * @param in
	 *          InputStream to be wrapped.
	 * @param boundary
	 *          Boundary code, without leading "--".
	 * @param binary
	 *          Indicates if the S/MIME part is binary encoded (false for base64 encoding).
	 * @param authenticatedAttributes
	 *          True if the signature has authenticated attributes.
	 * @param includeCertificates
	 *          True if message must include certificate list.
   * @param includeChain
   *          True if message must include chain.
	 * @param hashAlgorithm
	 *          Hash algorithm to use.
	 * @param certificates
	 *          Vector of signing certificates.
	 */
	SignedMimeStream(MicDigestInputStream in, String boundary, boolean binary, boolean authenticatedAttributes,
			boolean includeCertificates, boolean includeChain, int hashAlgorithm, Vector certificates, boolean rsaPss,
      boolean includeSigningTime, boolean includeSmimeCapabilities) {
		
		this.source = in;
		// The boundary is stored with its leading "--", so callers pass it without.
		this.boundary = "--" + boundary;
		this.binary = binary;
		this.authenticatedAttributes = authenticatedAttributes;
		this.includeCertificates = includeCertificates;
		this.includeChain = includeChain;
		this.hashAlgorithm = hashAlgorithm;
		this.certificates = certificates;
    this.rsaPss = rsaPss;
    this.includeSigningTime = includeSigningTime;
    this.includeSmimeCapabilities = includeSmimeCapabilities;
	}

	/* ------------------------------------------------------------------------------------------- */
	/* Public methods.                                                                             */
	/* ------------------------------------------------------------------------------------------- */
	public void setStreaming(boolean streaming) {
		// This resets the state, so it must be called before the first read; called mid-stream it
		// restarts output.
		this.streaming = streaming;
		if (this.streaming) {
			state = 5;
		} else {
			state = 0;
		}
	}
	
	/**
	 * Reads a byte.
	 * @throws IOException
	 */
	@Override
	public int read() throws IOException {
		if (bufferPos >= bufferLength) {
			fillBuffer();
			
			// fillBuffer leaves bufferLength at 0 only in state 4, which marks end of stream.
			if (bufferLength == 0)
				return -1;
		}
		return buffer[bufferPos++] & 0xFF;
	}
	
	/**
	 * Reads into an array of bytes.
	 * @param b
	 * @return
	 * @throws IOException
	 */
	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Reads len bytes from the input stream into an array of bytes. 
	 * @param b
	 * @param off
	 * @param len
	 * @return
	 * @throws IOException
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int read = 0;

		while (read < len) {
			if (bufferPos >= bufferLength) {
				fillBuffer();
			}
			// Loops across blocks, so one call can return boundary, data and signature together
			// until len is filled.
			if (bufferLength <= 0) {
				break;
			}
			
			int bs = Math.min(len - read, bufferLength - bufferPos);
			System.arraycopy(buffer, bufferPos, b, off + read, bs);
			read += bs;
			bufferPos += bs;
		}

		// Returns -1 only when nothing was read and bytes were requested; a zero-length request
		// returns 0.
		return (read == 0 && len > 0) ? -1 : read;
	}
  
	
	@Override
	public int available() throws IOException {
		// Buffered bytes plus what the source reports, never negative.
		int ret = this.bufferLength - this.bufferPos + this.source.available(); 
		return ret > 0 ? ret : 0;
	}
	
	/**
	 * Closes the source stream.
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException {
		// Close the source.
		source.close();
	}
	
	/**
	 * Fills the buffer with the next block: the boundary line, the source data and finally the
	 * signature part.
	 * 
	 * @throws IOException
	 */
	private void fillBuffer() throws IOException {
		
		// Clear buffer fields.
		bufferLength = 0;
		bufferPos = 0;
		
		// Branch on state machine.
		switch (state) {
		case 0:
		// Generate header.
			buffer = CodecUtil.getBytes(boundary + "\r\n");
			bufferLength = buffer.length;
			state = 1;
			break;
			
		case 1:
			// Fill the buffer with the next block from the source stream.
			buffer = new byte[65536];
			// bufferLength can be 0 or -1 here once the source is exhausted; case 3 then
			// overwrites it.
			bufferLength = source.read(buffer);
			
			// If there is source data, we are still in state 1. Otherwise,
			// if there are no more data in the source, proceed to next state.
			if (bufferLength > 0)
				break;
			// No break: control falls into case 3 so the signature part is built in this same
			// call, and read never sees an empty buffer before the end.
			state = 3;
			
		case 3: {
			// At state 3 the signature part is built.
			ByteBuilder sb = new ByteBuilder();
			
			// Append the signature boundary and content information.
			sb.append(BaseStore.LINE_END);
			sb.append(boundary);
			sb.append(BaseStore.LINE_END);
			sb.append("Content-Type: application/pkcs7-signature;  \tname=\"smime.p7s\"\r\n");
			sb.append("Content-Disposition: attachment; filename=\"smime.p7s\"\r\n");
			if (binary) {
				sb.append("Content-Transfer-Encoding: binary\r\n\r\n");
			} else {
				sb.append("Content-Transfer-Encoding: base64\r\n\r\n");
			}
			
			byte[] inputHash = null;
			// Get input hash.
			if (hashAlgorithm != 0) {
				// The digest is taken only once the source has returned no more data, at the point
				// state 1 ends.
				inputHash = source.getDigest();
			}
			
			// Append the information block.
			byte bb[] = sign(inputHash);
			if (binary) {
				sb.append(bb);
			} else {
				sb.append(CodecUtil.encodeBase64(bb, 0, bb.length, true));
			}
			// The closing delimiter is the boundary followed by "--".
			sb.append(BaseStore.PART_END);
			sb.append(boundary + "--");
			sb.append(BaseStore.LINE_END);
			
			// Set buffer fields.
			buffer = sb.toByteArray();
			bufferLength = buffer.length;
			state = 4;
			
			break;
		}
			
		case 4:
			// At state 4, that's it, the end of the stream has been reached, with no more bytes left. 
			// Therefore, the buffer should remain empty.
			break;

		case 5: {
			// At state 5 the source is read to its end and only the signature is returned.
			byte[] bb = new byte[65536];
			while (source.read(bb) > 0) {};
			bb = sign(source.getDigest());
			if (binary) {
				this.buffer = bb;
			} else {
				this.buffer = CodecUtil.encodeBase64(bb, 0, bb.length, true);
			}
			
			// Set buffer fields.
			bufferLength = buffer.length;
			state = 4;
			
			break;
		}
		}
	}

  /* ------------------------------------------------------------------------------------------- */
  /* Static methods.                                                                             */
  /* ------------------------------------------------------------------------------------------- */
  /**
   * Prepares the signature bytes.
   * @param msg data or digest to sign.
   * @return
   * @throws CodedException
   */
  public byte[] sign(byte[] msg) throws CodedException {
    // Signs with the settings given to the constructor.
    return signMessage(msg, certificates, hashAlgorithm, authenticatedAttributes, includeCertificates, 
      includeChain, rsaPss, includeSigningTime, includeSmimeCapabilities);
  }
  
  /**
   * Prepares the signature bytes.
   * @param msg data or digest to sign.
   * @return
   * @throws CodedException
   */
  public static byte[] signMessage(byte[] msg, Vector certificates, int hashAlgo,
    boolean authenticatedAttributes, boolean includeCertificates, boolean includeChain, boolean rsaPss,
    boolean includeSigningTime, boolean includeSmimeCapabilities) throws CodedException {

    try {
      // An unknown hashAlgo throws code 194 here, before anything is built.
      AlgorithmIdentifier da = hashOid(hashAlgo);
      
      SignedData signedData = new SignedData();
      signedData.version.number = 1;
      signedData.digestAlgorithms.add(da);
      signedData.encapsulatedContent.contentType.oid = "1.2.840.113549.1.7.1";
      signedData.encapsulatedContent.content.value = new BytesPacket();
      // Detached signature: the encapsulated content is marked absent, so the signed data travels
      // in the separate MIME part.
      signedData.encapsulatedContent.content.setPresent(false);
      signedData.certificates.setPresent(includeCertificates);
  
      CertificateCollection2 cmsCerts = new CertificateCollection2();
      // One SignerInfo per certificate; an empty vector yields signed data with no signers.
      for (int i = 0; i < certificates.size(); i++) {
  
        Certificate2 cert = (Certificate2)certificates.get(i);
        ByteContent bcert = toCertificateHolder(cert);
        ChainedFilter signerInfo = createSignerInfo(msg, da,
          authenticatedAttributes, bcert, cert, rsaPss, includeSigningTime, includeSmimeCapabilities);
        signedData.signerInfos.add(signerInfo);
        if (includeCertificates) {
          addCertificates(cmsCerts, cert, bcert, includeChain);
        }
      }
      
      if (includeCertificates) {
        signedData.certificates = cmsCerts;
      }
      
      ContentInfo contentInfo = new ContentInfo();
      contentInfo.contentType.oid = "1.2.840.113549.1.7.2";
      contentInfo.content.value = signedData;
  
      return contentInfo.encode();
      
    } catch (Exception e) {
      // Coded exceptions pass through with their code; anything else becomes code 220.
      if (e instanceof CodedException)
        throw (CodedException)e;
      throw new CodedException(220, "Unable to prepare signature: " + CodedException.messageOf(e));
    }
  }

 /**
  * Create the SignerInfo object used to sign the given content. 
  */
  public static ChainedFilter createSignerInfo(byte[] content, AlgorithmIdentifier hashoid, 
      boolean authenticatedAttributes, ByteContent bcert, 
      Certificate2 cert, boolean rsaPss, boolean includeSigningTime, boolean includeSmimeCapabilities) {
  
  
    ChainedFilter si = new ChainedFilter();
  
    if (authenticatedAttributes) {
  
      // Three attributes are added: content type set to data, signing time set to now, and the
      // message digest holding content.
      si.taggedZero.setPresent(true);
  
      CmsAttribute attr = new CmsAttribute();
      attr.oid.oid = "1.2.840.113549.1.9.3";
      ObjectIdentifier di = new ObjectIdentifier();
      di.oid = "1.2.840.113549.1.7.1";
      attr.values.add(di);
      si.taggedZero.add(attr);
  
      attr = new CmsAttribute();
      attr.oid.oid = "1.2.840.113549.1.9.5";
      UtcTime dv = new UtcTime();
      dv.setToNow();
      attr.values.add(dv);
      si.taggedZero.add(attr);
  
      attr = new CmsAttribute();
      attr.oid.oid = "1.2.840.113549.1.9.4";
      BytesPacket digestValue = new BytesPacket();
      digestValue.value = content;
      attr.values.add(digestValue);
      si.taggedZero.add(attr);
  
      // The attributes encode with the implicit [0] tag A0, but CMS computes the signature over
      // them as a SET, so the first byte becomes the SET tag 0x31 before hashing.
      byte[] doc = si.taggedZero.encode();
  
      // Change tag A0 to 31 (SET).
      doc[0] = (byte) 0x31;
  
      // From here, content is the digest of the attribute SET, not the message digest.
      content = computeDigest(doc, hashoid.id.oid);
    }
  
    byte[] signature;
    // This branch passes the hash name to ByteUtil.sign. The other passes no hash name and signs
    // the given bytes, wrapping them in a DigestInfo first when rsaPss is set.
    if (!includeSigningTime || includeSmimeCapabilities) {
  
      Object key = null;
      if (cert.getKeyAlgorithm() == 1) {
        key = cert.getPrivateKey();
      } else if (cert.getKeyAlgorithm() == 3) {
        key = cert.getPrivateKey();
      }
      
      try {
        String hashAlgName = AlgorithmNames.hashNameOf(hashoid.id.oid);
        
        signature = ByteUtil.sign(key, content, hashAlgName, 
          includeSmimeCapabilities, hashAlgName, -1, 
          cert.getKeyAlgorithm() == 3, rsaPss);
      } catch (CryptoException e) {
        throw new CodedException(e, 220, "Unable to sign data");
      }
    } else {
  
      byte[] ac = content;
      if (rsaPss) {
        DigestInfo da = new DigestInfo();
        da.digestAlgorithm.id = hashoid.id;
        da.digest.value = content;
        ac =  da.encode();
      }
      try {
        signature = ByteUtil.sign(cert.getPrivateKey(), ac, null, false, null, -1, false, false);
      } catch (CryptoException e) {
        throw new CodedException(e, 220, "Unable to sign data");
      }
    }
  
    // Set the data.
    si.tableBase.number = 1;
    // The signer is identified by issuer and serial number taken from the parsed certificate.
    si.element.issuer = bcert.tbs.sequenceField;
    si.element.issuer.cachedBytes = bcert.tbs.sequenceField.cachedBytes;
    si.element.serialNumber = bcert.tbs.versionField;
    si.element.serialNumber.value = bcert.tbs.versionField.value;
    si.firstNode.id = hashoid.id;
    // Signature algorithm OID: key algorithm 3 gets the EC public key OID. Otherwise
    // includeSmimeCapabilities selects RSASSA-PSS with its parameters, else plain rsaEncryption is
    // used.
    if (cert.getKeyAlgorithm() == 3) {
      si.secondNode.id.oid = "1.2.840.10045.2.1";
    } else
      
      if (includeSmimeCapabilities) {
        si.secondNode.id.oid = "1.2.840.113549.1.1.10";
        
        Sha1ParamsSequence f = new Sha1ParamsSequence(hashoid.id.oid, hashoid.id.oid, -1);
        si.secondNode.params = f;
        
      } else {
        si.secondNode.id.oid = "1.2.840.113549.1.1.1";
      }
    si.asn1Field.value = signature;
  
    return si;
    
  }

  /**
   * Get the OID for the hash algorithm number.
  * @param hashAlgo
  */
  public static AlgorithmIdentifier hashOid(int hashAlgo) {
    // hashAlgo numbers are not in OID order: 1 SHA-1, 2 MD5, 3 SHA-224, 4 SHA-256, 5 SHA-384, 6
    // SHA-512, matching computeDigest's names. Anything else throws code 194.
    AlgorithmIdentifier o = new AlgorithmIdentifier();
    if (hashAlgo == 1) {
       o.id.oid = "1.3.14.3.2.26";
    } else
      
      if (hashAlgo == 2) {
        o.id.oid = "1.2.840.113549.2.5";
      } else
 
        if (hashAlgo == 4) {
          o.id.oid = "2.16.840.1.101.3.4.2.1";
        } else
  
          if (hashAlgo == 5) {
            o.id.oid = "2.16.840.1.101.3.4.2.2";
          } else
  
            if (hashAlgo == 6) {
              o.id.oid = "2.16.840.1.101.3.4.2.3";
            } else
  
              if (hashAlgo == 3) {
                o.id.oid = "2.16.840.1.101.3.4.2.4";
              } else {
                
                throw new CodedException(194, "Unrecognized hash algorithm.");
              }
    return o;
  }

  public static ByteContent toCertificateHolder(Certificate2 cert) {
 
    // Any failure to read or decode is reported as code 10280, with the issuer and serial included
    // for diagnosis.
    ByteContent bcert = new ByteContent();
    try {
      bcert.encoded = cert.getCertificateData();
      bcert.decode(bcert.encoded);
    } catch (Exception ex) {
      throw new CodedException(10280, "Unable to parse certificate." +
        "(Issuer=" + cert.getIssuer() + ", SerialNum=" + cert.getSerialNumber() + ")");
    }
    return bcert;
  }

  public static void addCertificates(
    CertificateCollection2 cmsCerts, Certificate2 cert, ByteContent bcert, boolean includeChain) {
    
    CertificateHolder ch = new CertificateHolder();
    ch.certificate = bcert;
    cmsCerts.add(ch);
    
    // Index 0 of the chain is skipped because the signer's certificate was already added from
    // bcert.
    Certificate2[] chain = includeChain ? cert.getChain() : null;
    if (chain != null) {
      for (int i = 1; i < chain.length; i++) {
        ch = new CertificateHolder();
        ch.certificate = toCertificateHolder(chain[i]);
        cmsCerts.add(ch);
      }
    }
  }

  /**
   * Compute a digest for the data using the given algorithm.
   * @param data 
   * @param algorithm hash algorithm OID.
   * @return the digest of the data.
   * @throws CodedException if the algorithm is not supported.
   */
  private static byte[] computeDigest(byte[] data, String algorithm) throws CodedException {

    String algName = "";

    // This must accept every OID hashOid can produce, or authenticated-attribute signing fails
    // with code 220.
    if (algorithm.equals("1.2.840.113549.2.5"))
      algName = "md5";
    else

      if (algorithm.equals("1.3.14.3.2.26"))
        algName = "sha1";
      else
  
        if (algorithm.equals("2.16.840.1.101.3.4.2.1"))
          algName = "sha-256";
        else
  
          if (algorithm.equals("2.16.840.1.101.3.4.2.2"))
            algName = "sha-384";
          else
  
            if (algorithm.equals("2.16.840.1.101.3.4.2.3"))
              algName = "sha-512";
            else
  
              if (algorithm.equals("2.16.840.1.101.3.4.2.4"))
                algName = "sha-224";
              else {
  
                throw new CodedException(220, "Unable to compute message digest.");
              }

    try {
      // digest hash using algName
      return ByteUtil.forName(algName).digest(data);
    } catch (CryptoException e) {
      throw new CodedException(e);
    }
  }
  
	
}
