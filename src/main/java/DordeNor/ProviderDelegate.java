/*
 * A rewrite rule whose table resolution ignores the select it is given and returns the select held
 * by its Provider.
 */
package DordeNor;

class ProviderDelegate extends BaseRewriteRule {

	private Provider provider;
	
	public ProviderDelegate(final Provider provider, final SelectClause sourceSelect,
			final FunctionLookup functions) {
		super(sourceSelect, functions);
		this.provider = provider;
	}
	
	@Override
	protected SelectClause resolveTable(final SelectClause sourceSelect) throws Exception {
		return this.provider.getSelect();
	}
}
