/*
 * Describes a named link to a table column and converts lists of them to and from text of the form
 * name(table.column), where a leading * marks a wildcard entry. parse splits such text on | into
 * TableColumnRef objects and format writes them back joined by " | "; toString renders one entry
 * the same way.
 */
package DordeNor;

import java.util.Vector;

/**
 * 列关联关系定义
 */
public class TableColumnRef {
	// 通配标识
	public static final int WILDCARD = 0;
	// 非通配标识
	public static final int NAMED = 1;

	public String name = "";
	public int mode;
	public String alias = "";
	// 相关数据表名称
	public String tableName = "";
	public String columnName = "";
	// 目标关系字段
	public Cookie target;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (this.mode == TableColumnRef.WILDCARD)
			sb.append("*");
		sb.append(this.name).append("(");
		sb.append(this.tableName).append(".").append(this.columnName);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * 解析一组字段关联定义
	 */
	public static Vector<TableColumnRef> parse(String relation)
			throws ServiceException {
		if (StringUtil.isBlank(relation))
			throw new ServiceException("Parse", "The relationship can not be empty");
		// 含有：多个含义，分割符为|
		String[] items = StringUtil.split(relation, true, "|");
		if (items != null && items.length > 0) {
			Vector<TableColumnRef> colRefs = new Vector<TableColumnRef>();
			for (String item : items) {
				String nm = "";
				String tbNm = "";
				String colNm = "";
				int mode = TableColumnRef.NAMED;
				int b = item.indexOf("(");
				int e = item.indexOf(")");
				// Items are skipped unless the first ( comes after at least one character and the
				// first ) follows it; for example "(t.c)" is dropped.
				if (b > 0 && e > b) {
					TableColumnRef ref = new TableColumnRef();

					// For "*rel(t.c)" the name is "rel" and the mode is WILDCARD; without the *
					// the mode stays NAMED.
					if (item.startsWith("*")) {
						nm = item.substring(1, b);
						mode = TableColumnRef.WILDCARD;
					} else {
						nm = item.substring(0, b);
					}
					ref.name = nm;
					ref.mode = mode;

					String f = item.substring(b + 1, e);
					if (!StringUtil.isBlank(f)) {
						String[] tmp = StringUtil.split(f, true, ".");
						// Table and column are set only when the text inside the parentheses
						// splits into exactly two parts; otherwise both stay empty strings.
						if (tmp.length == 2) {
							tbNm = tmp[0];
							colNm = tmp[1];
							ref.tableName = tbNm;
							ref.columnName = colNm;
						}
					}

					colRefs.add(ref);
				}
			}
			return colRefs;
		}
		// null is returned when the split gives no items, while input whose items all fail the
		// checks yields an empty vector.
		return null;
	}

	/**
	 * 格式化一组字段关联定义
	 */
	public static String format(Vector<TableColumnRef> colsRef) {
		String nm = "";
		String tbNm = "";
		String colNm = "";
		int mode = TableColumnRef.NAMED;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; colsRef != null && colsRef.size() > i; i++) {
			if (i > 0) {
				sb.append(" | ");
			}
			TableColumnRef o = colsRef.get(i);
			
			nm = o.name;
			mode = o.mode;
			tbNm = o.tableName;
			colNm = o.columnName;
			
			if (mode == TableColumnRef.WILDCARD)
				sb.append("*");
			
			sb.append(nm).append("(");
			sb.append(tbNm).append(".").append(colNm);
			sb.append(")");
		}
		return sb.toString();
	}

}
