/*
 * Declares no members of its own and only inherits those of CertificateSource.
 */
package DordeNor;

public interface KeyStoreView extends CertificateSource
{    
}
