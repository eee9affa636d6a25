package DordeNor;

import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Checks a server's TLS certificate against the certificate the connection trusts (SSLServerCert).
 */
public class CertificateValidator {

	/**
	 * Whether the server certificate (DER bytes) is the trusted one, or was already accepted;
	 * a certificate that is refused is reported in the log file, if any.
	 */
	public static boolean validate(X509Certificate trusted, String logFile, byte[] serverCert, boolean accepted) {
		if (accepted) {
			return true;
		}
		boolean same = false;
		try {
			same = trusted != null && serverCert != null && Arrays.equals(trusted.getEncoded(), serverCert);
		} catch (java.security.cert.CertificateEncodingException ex) {
			same = false;
		}
		if (!same && !ConfigUtil.isNullOrEmpty(logFile)) {
			LogWriter.forFile(logFile).write(1, "The server certificate does not match the certificate of SSLServerCert"
					+ (trusted == null ? "." : " (" + trusted.getSubjectX500Principal().getName() + ")."));
		}
		return same;
	}
}
