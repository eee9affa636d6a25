/*
 * Reads payment rows from a paged service call into the context's row set. execute turns the
 * table's columns into ColumnMapping entries and fills settings with the request XML, URL, paging
 * position and limit. It then invokes a PaginatedDataHandler with this object as the RowListener.
 * processRow maps each returned Cookie onto the columns and pushes rows, storing the next-page
 * cursor in nextCursor and in the context. For the OrderPayments and TransactionPayments tables,
 * execute asks for further pages itself, steered by nextCursor and done.
 */
package DordeNor;

import java.util.HashMap;
import java.util.Vector;

/**
 * Payments reader
 */
public class PaymentBatchReader extends ApiRequest implements RowListener, NamedOperation
{

  @Override
  public void execute(RequestParams requestParams) throws ServiceException
  {
    initialize(requestParams);
    prepareStatement();
    String tablename = query.getTableSource().getTable().getName();
    String pageNumber = "1";
    String resultsSoFar = "0";

    // A stored cursor has the form "page|count": "3|200" resumes at page 3 with 200 results
    // already counted. Without a cursor, paging starts at page 1 with 0 results.
    if (!StringUtil.isNullOrEmpty(context.get("rows@next")))
    {
      String rowsToken[] = StringUtil.split(context.get("rows@next"), "|");
      pageNumber = rowsToken[0];
      resultsSoFar = rowsToken[1];
    }

    // set the row to start from
    statement.addPagination(tablename, pageNumber);

    // Each column yields one ColumnMapping whose xpath falls back to the column name when
    // other:xpath is empty. This mapping list is what processRow walks for every row.
    for (ColumnDescriptor column : table.getColumns())
    {
      String xpath = column.getProperty("other:xpath");
      String columnName = column.getName();
      String defaultValue = null;

      // Check to see if we should pull the value from the filter value
      if (StringUtil.toBoolean(column.getProperty("other:isMirrored"), false))
      {
        // A mirrored column's default is the value the statement's parameters hold under the same
        // column name.
        defaultValue = statement.getParamValue(columnName);
      }

      // aggregates
      boolean isAgg = StringUtil.toBoolean(column.getProperty("other:isAggregate"), false);

      // multiple values
      boolean multipleVal = StringUtil.toBoolean(column.getProperty("other:multiplevalues"), false);

      // Should be collapsed to a single value, but keeping the values delimited
      boolean pushAsDelimited = StringUtil.toBoolean(column.getProperty("other:pushAsDelimited"), false);

      ColumnMapping columnMapping = new ColumnMapping(columnName,
                                                      StringUtil.isNullOrEmpty(xpath) ? columnName : xpath,
                                                      defaultValue,
                                                      multipleVal,
                                                      isAgg,
                                                      pushAsDelimited);
      columns.add(columnMapping);

      if (isAgg)
      {
        // aggregate fields
        settings.set("aggregatexpaths#", StringUtil.isNullOrEmpty(xpath) ? columnName : xpath);
        settings.set("aggregatenames#", columnName);
      }
    }

    settings.set("tablename", tablename);
    settings.set("callname", statement.getApiCall());
    settings.set("postdata", buildRequestXml(settings, statement.getAllParams()));
    // This is a two-step lookup: the BaseUrlType request parameter names which settings entry
    // holds the URL.
    settings.set("url", settings.get(requestParams.get("BaseUrlType")));
    settings.set("resultsSoFar", resultsSoFar);
    // limitOf returns -1 when the query has no usable LIMIT, and the value is stored as text.
    settings.set("limit", limitOf(query) + "");

    registerCall(statement.getApiCall(), tablename);

    context.getRowSet().setBatched(true);

    // This object is passed as the RowListener. nextCursor and done are changed only inside
    // processRow, and those are the two values the loop below tests.
    context.invoke(new PaginatedDataHandler(), settings, this, null);

    // Only these two tables page beyond the first invoke here; any other table stops after a
    // single call.
    boolean multiTableEvaluation = StringUtil.areEqual(settings.get("tablename"), "OrderPayments") ||
                                   StringUtil.areEqual(settings.get("tablename"), "TransactionPayments");

    // keep requesting pages while the service returns a cursor and no payment row was pushed yet
    while (!StringUtil.isNullOrEmpty(nextCursor) && multiTableEvaluation && !done)
    {
      String token = "";
      // Only the part of the cursor before "|" is used, so a cursor of "4|300" requests page 4.
      token = StringUtil.split(nextCursor, "|")[0];

      statement.addPagination(tablename, token);

      // postdata is rebuilt after each addPagination so that the new page number reaches the
      // request.
      settings.set("postdata", buildRequestXml(settings, statement.getAllParams()));
      context.invoke(new PaginatedDataHandler(), settings, this, null);
    }
  }

  /**
   * Holds the per-column read rules built once in execute and read by processRow. name is the
   * output column and xpath is the cookie path to read. The three flags choose whether values are
   * joined, read by name as aggregates, or gathered from numbered keys.
   */
  public class ColumnMapping
  {
    public String  name;
    public String  xpath = null;
    public String  defaultValue = null;
    public boolean multipleValues;
    public boolean aggregate;
    public boolean pushAsDelimited;

    public ColumnMapping(String name, String xpath, String defValue, boolean multipleVal, boolean isAggregate, boolean pushDelimited)
    {
      this.name = name;
      this.xpath = xpath;
      this.defaultValue = defValue;
      this.multipleValues = multipleVal;
      this.aggregate = isAggregate;
      this.pushAsDelimited = pushDelimited;
    }
  }

  @Override
  public void processRow(Cookie cookie) throws ServiceException
  {
    // nextCursor is overwritten on every row, so a page that sends no cursor ends the paging loop.
    // The context keeps its earlier value in that case, because it is only updated when a cursor
    // is present.
    nextCursor = cookie.getValue("rows@next");

    if (!StringUtil.isNullOrEmpty(nextCursor))
    {
      context.set("rows@next", nextCursor);
    }

    boolean moreThanOneResult = false;

    if (StringUtil.areEqual(settings.get("tablename"), "TransactionPayments"))
    {
      // This branch pushes one row per payment. With a count of 3, three rows are pushed: all
      // share the TransactionID and OrderID values, and every other column is read at position 0,
      // 1 or 2. With a single payment, each column is read as one value. With no payments, nothing
      // is pushed and done stays false.
      int count = cookie.getCount("transactionarray_transaction_monetarydetails_payments_payment_paymentamount");

      moreThanOneResult = count > 1;

      for (int i = 0; i < count; i++)
      {
        HashMap row = new HashMap();
        Vector usedVals = new Vector();

        for (ColumnMapping col : columns)
        {
          // aggregate columns are read by their name
          String xpath = (col.xpath != null && !col.aggregate) ? col.xpath : col.name;
          // The cookie key is the path with "/" turned into "_" and then lowercased, so "a/B"
          // becomes "a_b".
          String sxpath = xpath.replace("/", "_");

          // row maps each column name to the position its value takes in usedVals, which
          // setColumnIndexes and addValues then use as a pair.
          row.put(col.name, usedVals.size());
  
          if ((StringUtil.areEqual(col.name, "TransactionID") || StringUtil.areEqual(col.name, "OrderID")) || !moreThanOneResult)
          {
            usedVals.add(cookie.getValue(sxpath.toLowerCase()));
          }
          else
          {
            usedVals.add(cookie.getValueAt(sxpath.toLowerCase(), i));
          }
        }

        // push the values into our data object
        context.getRowSet().setColumnIndexes(row);
        context.getRowSet().addValues(usedVals);
        context.pushRow();

        // Setting done after any pushed row stops the extra page requests in execute.
        done = true;
      }
    }
    else if (StringUtil.areEqual(settings.get("tablename"), "OrderPayments"))
    {
      // A page without a payment amount pushes nothing and leaves done false, so execute requests
      // the next page. Unlike the branch above, the flattened key is not lowercased here.
      if (!StringUtil.isNullOrEmpty(cookie.getValue("monetarydetails_payments_payment_paymentamount")))
      {
        for (ColumnMapping col : columns)
        {
          // aggregate columns are read by their name
          String xpath = (col.xpath != null && !col.aggregate) ? col.xpath : col.name;
          String sxpath = xpath.replace("/", "_");

          context.set(col.name, cookie.getValue(sxpath));
        }

        context.pushRow();

        done = true;
      }
    }
    else
    {
      // Build the value of each column for the current row
      for (ColumnMapping col : columns)
      {
        // The default is used only when one is set and the cookie has nothing under the plain
        // column name, not under the column's xpath.
        if (!StringUtil.isNullOrEmpty(col.defaultValue) && StringUtil.isNullOrEmpty(cookie.getValue(col.name)))
        {
          context.set(col.name, col.defaultValue);
        }
        else
        {
          // aggregate columns are read by their name
          String xpath = (col.xpath != null && !col.aggregate) ? col.xpath : col.name;
          String sxpath = xpath.replace("/", "_");

          // handle multiple values
          if (col.multipleValues)
          {
            // Every value under the key is joined with commas, so values x and y give "x,y".
            int count = cookie.getCount(sxpath);
            StringBuilder values = new StringBuilder();

            // row out the multiples
            for (int i = 0; i < count; i++)
            {
              String val = cookie.getValueAt(sxpath, i);
              values.append((values.length() > 0) ? ("," + val) : val);
            }

            // push the row out
            context.set(col.name, values.toString());
          }
          else if (col.pushAsDelimited)
          {
            // Handle xpaths that return an array and need to be delimited, but only return a single set of data
            StringBuilder values = new StringBuilder();

            // This branch reads col.xpath directly. When it holds a {0} slot, "items/{0}/id"
            // flattens to "items_{0}_id", and removing "_{0}" gives the key "items_id".
            String sxpathBase = StringUtil.replaceAll(col.xpath, "/", "_");
            String sxpathKeyBase = StringUtil.replaceAll(sxpathBase, "_{0}", "");

            // A key with several values is joined directly. Otherwise its single value, if any,
            // comes first. Then the numbered keys items_1_id, items_2_id and onward follow, until
            // one of them has no values.
            if (cookie.getCount(sxpathKeyBase) > 1)
            {
              for (int i = 0; i < cookie.getCount(sxpathKeyBase); i++)
              {
                values.append((i != 0) ? ("," + cookie.getValueAt(sxpathKeyBase, i)) : (cookie.getValueAt(sxpathKeyBase, i)));
              }
            }
            else
            {
              boolean needDelimiter = false;

              if (cookie.getCount(sxpathKeyBase) == 1)
              {
                values.append(cookie.getValue(sxpathKeyBase));
                needDelimiter = true;
              }

              for (int i = 1; cookie.getCount(StringUtil.format(sxpathBase, new String[] { i + "" }))  != 0; i++)
              {
                // A comma goes before every numbered value except the first one, unless a single
                // value was already written before it.
                if (i > 1 ||  needDelimiter)
                {
                  values.append(",");
                }

                values.append(cookie.getValue(StringUtil.format(sxpathBase, new String[] { i + "" })));
              }
            }

            // push the row out
            context.set(col.name, values.toString());
          }
          else
          {

            context.set(col.name, cookie.getValue(sxpath));
          }
        }
      }

      // Push the values into our data set; this completes the row.
      context.pushRow();
    }
  }

  @Override
  public String getEndpoint()
  {
    return "";
  }

  /**
   * nextCursor holds the latest rows@next value, and done turns true once a payment row is pushed;
   * together they drive the paging loop in execute. columns gains one entry per table column on
   * each execute call.
   */
  private String  nextCursor = null;
  private boolean done = false;
  private Vector<ColumnMapping> columns = new Vector<>();

  /**
   * The LIMIT of the query, or -1.
   */
  private static int limitOf(Statement2 query)
  {
    // A LIMIT counts only when it is an ExpressionWrapper holding an expression. A query with no
    // select, no limit, or any other limit form gives -1.
    Expression limit = query.getSelect() == null ? null : query.getSelect().getLimit();
    if (limit instanceof ExpressionWrapper && ((ExpressionWrapper) limit).hasExpression())
    {
      return ((ExpressionWrapper) limit).getExpression().getInt();
    }
    return -1;
  }
}
