/*
 * Builds an AsymmetricKey from two byte fields read from an SshBuffer, taken as unsigned modulus
 * and then exponent, and stores the password.
 */
package DordeNor;

import java.math.BigInteger;

class PasswordDerivedKey extends AsymmetricKey
{
	public PasswordDerivedKey(SshBuffer key, String password)
	{
		try
		{
			modulus = new BigInteger(1, key.readBytes());
			exponent = new BigInteger(1, key.readBytes());
		}
		catch (Exception e)
		{
			throw new ApplicationException(280, "Error decoding key: password was incorrect.");
		}

		setPassword(password);
	}
}
