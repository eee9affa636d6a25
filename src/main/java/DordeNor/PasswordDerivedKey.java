package DordeNor;

import java.math.BigInteger;

class PasswordDerivedKey extends AsymmetricKey
{
	public PasswordDerivedKey(KeyBlock key, String password)
	{
		try
		{
			modulus = new BigInteger(1, key.getKeyBytes());
			exponent = new BigInteger(1, key.getKeyBytes());
		}
		catch (Exception e)
		{
			throw new ApplicationException(280, "Error decoding key: password was incorrect.");
		}

		setPassword(password);
	}
}
