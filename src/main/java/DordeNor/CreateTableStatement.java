/*
 * Parses a CREATE TABLE statement into a table source: an optional IF NOT EXISTS flag, a qualified
 * table name, and either column definitions or an AS select clause. Parsing happens in the
 * tokenizer constructor, which fills only one of columns and asSelectSource. clone and copyFrom
 * copy both through their own clone calls.
 */
package DordeNor;

/**
 * This represents a sql create table statement.
 */
public class CreateTableStatement extends TableSource {
	private CloneableList<ColumnDef> columns = new CloneableList<ColumnDef>();
	private boolean ifNotExists = false;
	private SelectClause asSelectSource = null;

	public boolean isIfNotExists() {
		return ifNotExists;
	}

	public CloneableList<ColumnDef> getColumns2() {
		return columns;
	}

	public SelectClause getAsSelectSource() {
		return asSelectSource;
	}

	public void setColumns2(final CloneableList<ColumnDef> colDefs) {
		this.columns = colDefs;
	}

	@Override
	public void accept(Visitor v) throws Exception {
		// Dummy implement, this source does not have any components
	}

	public CreateTableStatement(ApiContext context) {
		super(context);
	}
	
	public CreateTableStatement(ApiSession tokenizer, ApiContext context) throws Exception {
		super(context);
		// Steps past the current token before TABLE is required.
		tokenizer.advance();

		// we only handle CREATE TABLE (not CREATE VIEW...)
		tokenizer.require("TABLE");

		parseTableName(tokenizer);

		// Right after the name, AS selects the query form; any other token is handed to
		// parseColumns.
		if (tokenizer.current().equals("AS")) {
			tokenizer.advance();
			asSelectSource = Strings.parseSelect(tokenizer, context);
		} else {
			Strings.parseColumns(tokenizer, columns, context);
		}
	}
	
	private void parseTableName(ApiSession tokenizer) throws Exception {
		Token currentToken =  tokenizer.current();

		if (currentToken.equals("IF")) {
			tokenizer.advance();
			tokenizer.expect("NOT");
			tokenizer.expect("EXISTS");
			ifNotExists = true;

			currentToken =  tokenizer.current();
		}

		// we expect the current token to be the table name,
		if (currentToken.isEnd()) {
			throw tokenizer.error(Messages.format("Expected table name but statement ended prematurely."));
		}

		String[] parts = Strings.parseQualifiedName(tokenizer, getContext());

		// The third part of the qualified name serves as both table name and alias, and the first
		// two parts become the SqlSource's leading arguments.
		alias = parts[2];
		table = new SqlSource(parts[0], parts[1], alias, alias);
	}
	
	@Override
	public Object clone() {
		// Builds an instance with a null context and fills it through copyFrom, which clones the
		// column list and select clause instead of sharing them.
		CreateTableStatement clone = new CreateTableStatement(null);
		clone.copyFrom(this);
		return clone;
	}

	@Override
	protected void copyFrom(TableSource db) {
		super.copyFrom(db);

		CreateTableStatement other = (CreateTableStatement) db;
		this.columns = other.columns == null ? null : (CloneableList<ColumnDef>) other.columns.clone();
		this.ifNotExists = other.ifNotExists;
		this.asSelectSource = other.getAsSelectSource() == null ? null : (SelectClause) other.getAsSelectSource().clone();
	}

	public void setTableName(SqlSource table) {
		setTable(table);
	}
}
