package DordeNor;

import java.security.interfaces.EdECPrivateKey;
import java.security.spec.NamedParameterSpec;
import java.util.Optional;

/**
 * An Ed25519 (variant 3) or Ed448 (variant 4) private key by its key bytes.
 */
class EdDsaPrivateKey implements EdECPrivateKey
{
	private static final long serialVersionUID = 1L;

	private final byte[] keyBytes;
	private final int variant;

	public EdDsaPrivateKey(int variant, byte[] keyBytes)
	{
		this.variant = variant;
		this.keyBytes = keyBytes.clone();
	}

	public byte[] getKeyBytes()
	{
		return keyBytes.clone();
	}

	public Optional<byte[]> getBytes()
	{
		return Optional.of(getKeyBytes());
	}

	public NamedParameterSpec getParams()
	{
		return variant == 4 ? NamedParameterSpec.ED448 : NamedParameterSpec.ED25519;
	}

	public String getAlgorithm()
	{
		return "EdDSA";
	}

	public String getFormat()
	{
		return "PKCS#8";
	}

	/**
	 * PrivateKeyInfo with the key bytes as a CurvePrivateKey OCTET STRING.
	 */
	public byte[] getEncoded()
	{
		PrivateKeyInfo info = new PrivateKeyInfo();
		info.algorithm.id.oid = EdDsaKeyPair.oid(variant);
		info.privateKey.value = DerReader.encodeElement(4, keyBytes);
		return info.encode();
	}
}
