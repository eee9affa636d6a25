package DordeNor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites a meta query: each asys_* table it reads becomes the query that gives that table's rows, as a
 * derived table under the name of the table.
 */
abstract class MetaQueryRewriter implements StringTransformer {

	private static final Pattern META_TABLE = Pattern.compile("(?i)\\b(FROM|JOIN)(\\s+)\\[?(asys_[A-Za-z]+)\\]?(\\s+(?:AS\\s+)?(?!WHERE\\b|ON\\b|JOIN\\b|INNER\\b|LEFT\\b|RIGHT\\b|CROSS\\b|ORDER\\b|GROUP\\b)([A-Za-z_][A-Za-z0-9_]*))?");

	/**
	 * The query of the rows of a meta table, given as SELECT * FROM ASYS_NAME; null when there is none.
	 */
	protected abstract String resolveMetaTable(String query);

	@Override
	public String transform(String target) {
		Matcher m = META_TABLE.matcher(target);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String table = m.group(3);
			String query = resolveMetaTable("SELECT * FROM " + table.toUpperCase());
			if (query == null) {
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
				continue;
			}
			String alias = m.group(5) != null ? m.group(5) : table;
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2) + "(" + query.trim() + ") AS " + alias));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
