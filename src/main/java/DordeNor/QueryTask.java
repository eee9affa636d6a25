/*
 * Loads certificate store entries and the items for owner, criteria and scope, wrapping both in
 * one result list.
 */
package DordeNor;

import java.util.Vector;

final class QueryTask extends ListTask
{
	@Override
	public ReadOnlyList execute() throws Exception
	{
		final CertEntryBase[] rootCAList = CertificateStore.getEntries( false );
    	Vector items = QueryItems.load( owner,  criteria,  scope);
    	return new CertificateResultList(owner, rootCAList, items);
	}
}
