package DordeNor;

/**
 * An Ed25519 or Ed448 private key in PKCS#8 (PRIVATE KEY), with its public key when the structure holds it.
 */
class EdDsaPrivateKeyHolder extends EdDsaKeyPair
{
	public EdDsaPrivateKeyHolder(byte[] der, String name)
	{
		super(name);
		try
		{
			DerReader info = new DerReader(der);
			info.parse();
			variant = info.get(1).getOid().equals("1.3.101.113") ? 4 : 3;
			byte[] privateBytes = new DerReader(info.getBytes(2)).getBytes(0);
			byte[] publicBytes = null;
			for (int i = 3; i < info.size(); i++)
			{
				if (info.get(i).getTag() == 0x81)
				{
					byte[] bits = info.getBytes(i);
					publicBytes = CodecUtil.copyRange(bits, 1, bits.length - 1);
				}
			}
			setKeys(publicBytes, privateBytes);
		}
		catch (RuntimeException ex)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}
	}
}
