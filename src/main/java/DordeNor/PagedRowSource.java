package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
* Row source with paging feature
*/
class PagedRowSource extends PagedSourceBase implements ResultSource
{
	private String nextToken;
	private String lastToken;

	public PagedRowSource(
		BaseConnection connection, 
		Request2 logger, Request3 parameters, 
		Hashtable metadata, ServiceRequest request, Object context, int maxThrottle)
		throws ConfigException
	{
		super(connection, logger, parameters, metadata, request, context, maxThrottle);
	}
   
	 private boolean closed = false;

	private boolean tokensRestored = false;

	//  Fetch one page of data from the results.
	@Override
	protected List<ConfigSource> fetchPage() throws Exception 
	{
		// The same page is returned until hasMore clears it.
		if (page != null) {
			return page;
		}
		
		String pageToken = null;

		if (pageTokens.size() > 0) {
			// Tokens are consumed first in, first out. With no token, the first page is requested.
			pageToken = pageTokens.removeFirst();		
		}

		Hashtable tableMetadata;

		// If a page token is present, send it as the next metadata parameter.
		if (!ConfigUtil.isNullOrEmpty(pageToken)) {
			// Copied so the shared metadata never carries a page token into later requests.
			tableMetadata = copyMetadata(metadata);
			tableMetadata.put("rows@next", pageToken);
			lastToken = pageToken;
		} else {
			tableMetadata = metadata;
		}
		
		// Start timing on the first fetch
		if (fetchTime == 0) {
			// A fetchTime of 0 marks the first fetch, which also resets rowCount.
			fetchTime = System.currentTimeMillis();
			rowCount = 0;
		}

		ResultSupplier resultSupplier = connection.fetch(parameters, query, tableMetadata);
		
		attach(logger, resultSupplier);
		page = resultSupplier.fetchAll();
		rowCount += page.size();

		// Look for the next page token and cache it if present
		if (page.size() > 0) {
			// The next-page token is read from the last row of the page.
			pageToken = page.get(page.size() - 1).getAttribute("rows@next");
			// Skips a token equal to the last one used, so a repeated token does not queue the
			// same page again.
			if (!ConfigUtil.isNullOrEmpty(pageToken) && (ConfigUtil.isNullOrEmpty(lastToken) || !lastToken.equals(pageToken))) {
				pageTokens.add(pageToken);
			}
		}

		// Restore existing tokens kept in the state store
		if (!tokensRestored && parameters.getObject("statestore") != null) {
			// Set before the lookup so the state store is read at most once, even when it holds no
			// list.
			tokensRestored = true;
			TokenList tokens = (TokenList) ((StateStore) parameters.getObject("statestore")).get("tokenlist");
			if (tokens != null) {
				String[] tarray = tokens.toArray();

				for (int i = 0; i < tarray.length; i++) {
					pageTokens.add(tarray[i]);
				}
			}
		}

		//	Take the first token in the Q
		if (pageTokens.size() > 0) {
			// Peeks without removing. readLine reports this token, and the next fetch removes it.
			nextToken = pageTokens.get(0);
		} else {
			nextToken = null;
		}

		// Trace status update
		traceFetch(pageToken, page.size());
		fetchTime = System.currentTimeMillis();
		return page;
	}

	//  Returns the next token in the paging to process.
	@Override
	public String readLine() 
	throws Exception 
	{
		return nextToken;
	}

	//  Returns true or false based on remaining items in paging or break conditions
	@Override
	public boolean hasMore() throws Exception 
	{
		// Stop when the request was broken or cancelled
		if ((RequestSignals.isBroken(request) == false) && !RequestSignals.isCancelled(request)) {
			// page is cleared only when another token is queued. Otherwise fetchPage would keep
			// returning the current page.
			if (pageTokens.size() > 0) {
				// Clear the current page so that the next fetch loads more rows
				page = null;
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	// Option to release resources
	@Override
	public void reset() throws Exception {
		// closed is set only after a successful close, so a close that threw can run again.
		if (closed) return;

		FetchTrace.logClose(logger, table.getName() , 0, rowCount, startTime);

		try {
        Hashtable tableMetadata = new Hashtable();
		
        String[] tokens = null;
		List llist = null;

		// Unconsumed tokens go to the close script under the pagetoken key.
		if (pageTokens.size() > 0) {
				
			tokens = pageTokens.toArray(new String[pageTokens.size()]);

			for(int i = 0; i < tokens.length; i++) {
				if (llist == null) {
					llist = new ArrayList();
				}
				llist.add(tokens[i]);
			}	
		}

		if (llist != null) {
			tableMetadata.put("pagetoken", llist);
		}

		CommandRequest cmd = CommandRequest.create("sys_resultset_close.rsd", tableMetadata);

		// do the call

			CommandProcessor pr = connection.getProcessor();

			EntryInfo ei = pr.findEntry(cmd.getName());

			// The close call is skipped when no sys_resultset_close.rsd entry is found.
			if (ei != null) {
				Request3 closeParams = pr.createParameters(cmd, null);
				closeParams.setObject("statestore", parameters.getObject("statestore"));
				pr.execute(closeParams, ei);
			}

		} finally {
			super.reset();
		}
		
		closed = true;
	}

	// Add existing tokens for paging
	@Override
	public void addToken(String pageToken) {
		if (ConfigUtil.isNullOrEmpty(pageToken)) return;

		// Same duplicate rule as fetchPage: a token equal to the last one is ignored.
		if (!ConfigUtil.isNullOrEmpty(this.lastToken) && this.lastToken.equals(pageToken)) {
			return;
		}

		pageTokens.add(pageToken);
		this.lastToken = pageToken;
	}

	private void traceFetch(String pageToken, int fetched_size) {

		// Trace whenever new data is fetched
		FetchTrace.logFetch(logger, 
			pageToken, 
			fetched_size,
			this.fetchTime);
	}
}
