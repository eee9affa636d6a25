package DordeNor;

import java.io.File;
import java.util.Vector;

/**
 *  Posts form variables and files to the server as multipart form data.
 *  <p>
 *  Events are passed on to a {@link TransferListener}, if one was given.
 *
 */
public class MultipartFormRequest extends TransferComponent
{
    /**
     * 0 means idle. runAction sets this under the lock and always resets it to 0 in its finally
     * block.
     */
    private int action = 0;
    private Vector fileVars  = new Vector();
    private Vector formVars = new Vector();
    protected MultipartRequestBuilder request;
    private TransferListener listener;


    /**
     *  Constructor for MultipartFormRequest.
     *  
     *  Events go to the progressMonitor only if it is a TransferListener.
     *
     *  @param progressMonitor   object to receive progress events.
     *  @param cryptoSession     session object handle to use.
     */
    public MultipartFormRequest(Object progressMonitor, Object cryptoSession)
    {
        super(progressMonitor, cryptoSession);

        // Any other monitor type leaves listener null, and then every fire method below does
        // nothing.
        if (progressMonitor instanceof TransferListener)
            listener = (TransferListener)progressMonitor;

        request = new MultipartRequestBuilder(null, cryptoSession);

        request.setMaxSize(-1);
    }


    /**
     *  Releases the inner request, then the base component.
     */
    @Override
    public void destroy(boolean reuseIfPossible)
    {
        if (request != null)
            request.release();

        super.destroy(reuseIfPossible);

        return;
    }


    /**
     *  Provides access to MultipartFormRequest specific configuration settings.
     */
    @Override
    protected String config(ConfigAttribute pa) throws CryptoException2
    {
        // Header folding is handled by the inner request builder.
        if (pa.is("DontFoldHeaders"))
        {
            return request.config(pa);
        }

        if (pa.is("FileVarContentTransferEncoding"))
        {
            // The attribute index selects the file variable; an index out of range throws
            // CryptoException2 202.
            int fileVarIdx = pa.getIndex();

            if (pa.isGet())
                return this.getFileVar(fileVarIdx).getContentTransferEncoding();
            else
                this.getFileVar(fileVarIdx).setContentTransferEncoding(pa.getValue());

            // A set returns an empty string.
            return "";
        }

        return super.config(pa);
    }

    
    /**
     *  Adds a file variable to the list of files to upload.
     *
     *  @param  varName Name of the file variable.
     *  @param  path    Path of the file to be uploaded.
     */
    public void addFileVar(String varName, String path) throws CryptoException2 
    {
        fileVars.add(new FileVar(varName, path, null, null));
    }


    /**
     *  Adds a form variable to the list of variables to upload.
     *
     *  @param  varName    Name of the form variable.
     *  @param  varValue   Value of the form variable.
     */
    public void addFormVar(String varName, String varValue) throws CryptoException2 
    {
        formVars.add(new FormVar(varName, varValue));
    }


    /**
     *  Runs action 0, which interrupts at once.
     */
    @Override
    public void interrupt() throws CryptoException2 
    {
        // Action 0 skips the busy check in runAction, so it can be called while another action is
        // running.
        performAction(0);
    }


    /**
     *  Clears the form and file variables.
     */
    @Override
    public void reset() throws CryptoException2 
    {
        // Action 2 empties both variable lists, then runs base action 4.
        performAction(2);
    }

    /**
     *  Posts the form and file variables.
     */
    public void execute() throws CryptoException2 
    {
        performAction(1);
    }


    /**
     *  Sets the URL and posts the form and file variables.
     *  
     *  @param  remoteFileName  target URL
     */
    public void executeAt(String remoteFileName) throws CryptoException2 
    {
        setUrl(remoteFileName);

        performAction(1);
    }


    /**
     *  Retrieves formVar at position idx.
     *  
     *  @param  idx  Index of formVar values to retrieve.
     *  @return formVar at position idx
     */
    public FormVar getFormVar(int idx) throws CryptoException2
    {
        // A null slot is filled with an empty FormVar first, so a valid index never returns null.
        ensureFormVar(idx);
        return (FormVar)formVars.elementAt(idx);
    }


    /**
     *  Checks the index and fills an empty slot.
     */
    void ensureFormVar(int idx) throws CryptoException2
    {
        // Slots can be null after setFormVarCount grows the vector with setSize.
        if (idx < 0 || idx >= formVars.size())
            throw new CryptoException2(202, "Invalid FormVarIndex.");
        else if (formVars.elementAt(idx) == null)
            formVars.setElementAt(new FormVar(), idx);
        return;
    }


    /**
     *  Returns the vector of form vars.
     *
     *  @return The set of form variables for the request
     */
    public Vector getFormVars() 
    {
        return formVars;
    }


    /**
     *  Returns the number of form variables.
     *  
     *  @return  Number of form variables
     */
    public int formVarCount() 
    {
        return formVars.size();
    }


    /**
     *  Sets the number of form variables.
     *  
     *  @param  cnt  New number of form variables
     */
    private void setFormVarCount(int cnt) throws CryptoException2
    {
        if (cnt < 0)
            throw new CryptoException2(202, "Invalid FormVarCount.");
        // setSize pads with nulls when growing and drops entries when shrinking; ensureFormVar
        // fills the nulls when they are read.
        formVars.setSize(cnt);
        return;
    }


    /**
     *  Retrieves fileVar at position idx.
     *  
     *  @param  idx  Index of fileVar values to retrieve.
     *  @return fileVar at position idx
     */
    public FileVar getFileVar(int idx) throws CryptoException2
    {
        ensureFileVar(idx);
        return (FileVar)fileVars.elementAt(idx);
    }


    /**
     *   Checks the index and fills an empty slot.
     */
    void ensureFileVar(int idx) throws CryptoException2
    {
        if (idx < 0 || idx >= fileVars.size())
            throw new CryptoException2(202, "Invalid FileVarIndex.");
        else if (fileVars.elementAt(idx) == null)
            fileVars.setElementAt(new FileVar(), idx);
        return;
    }


    /**
     *  Returns the vector of file vars
     *
     */
    public Vector getFileVars() 
    {
        return fileVars;
    }


    /**
     *  Returns the number of file variables.
     */
    public int fileVarCount() { 
        return fileVars.size();
    }


    /**
     *  Grows the file variable list to at least cnt entries.
     */
    private void ensureFileVarCount(int cnt) throws CryptoException2
    {
        if (cnt < 0)
            throw new CryptoException2(202, "Invalid FileVarCount.");
        else if(cnt > fileVars.size()) {
            // Unlike setFormVarCount, this only grows the list and fills new slots at once; a
            // smaller count leaves it unchanged.
            for(int n = fileVars.size(); n < cnt; n++) {        
                fileVars.add(new FileVar());
            }
        }
    }


    /**
     *  Runs this class's own handling of the given action.
     * 
     *  @param  action  action code
     */
    @Override
    public void performAction(int action) throws CryptoException2
    {
        // Routes to runAction; the base actions are reached only through super.performAction.
        runAction(action);
    }


    /**
     *  Sets the URL and runs base action 1.
     *
     *  @param  remoteFile  target URL
     */
    @Override
    public void get(String remoteFile) throws CryptoException2
    {
        setUrl(remoteFile);

        // Calls the base action directly, without the busy check in runAction.
        super.performAction(1);
    }


    /**
     *  Sets the URL and runs base action 3.
     *
     *  @param remoteFile target URL
     */
    @Override
    public void head(String remoteFile) throws CryptoException2
    {
        setUrl(remoteFile);

        super.performAction(3);
    }


    /**
     *  Sets the URL and runs base action 2.
     *
     *  @param url  target URL
     */
    @Override
    public void post(String url) throws CryptoException2
    {
        setUrl(url);

        super.performAction(2);
    }


    /**
     *  Sets the URL and runs base action 6.
     *
     *  @param url target URL
     */
    @Override
    public void put(String url) throws CryptoException2
    {
        setUrl(url);

        super.performAction(6);
    }


    /**
     *  Runs the given action. Action 0 interrupts at once; only one other
     *  action may run at a time.
     *
     *  @param action Action to be performed
     */
    private void runAction(int action) throws CryptoException2 
    {
        // Action 0 interrupts without taking the lock.
        if (action == 0)
        {
            interruptNow();
            return;
        }
        File tempFile;
        
        // Check if something else is running.
        synchronized (lock)
        {
            // Only one non-zero action may run at a time; a second caller gets error 532.
            if (this.action != 0)
                throw new CryptoException2(532, "Busy performing current action.");

            beginAction();

            // This is the action.
            this.action = action;
            // The finally block deletes a temporary file only when case 1 created one.
            tempFile = null;
        }

        try
        {
            switch (action)
            {
                case 1:    // post the variables
                    request.setState(5);

                    int fcnt = formVarCount();
                    int fvcnt = fileVarCount();
                    // Parts are added straight to the builder's own list.
                    Vector formVarStack = request.getParts();

                    for (int i = 0; i < fcnt; ++i)
                    {
                        FormVar formVar = getFormVar(i);

                        // Each value is encoded with the component's charset before it is added.
                        formVar.setData(ConfigUtil.encode(formVar.getValue(), getCharset()));
                        if (formVar.isPlain())
                            formVar.setContentTransferEncoding("");
                        formVar.setEncodingMode(0);

                        formVar.setEncodingHeader("");
                        formVarStack.add(formVar);
                    }

                    for (int i = 0; i < fvcnt; ++i)
                    {
                        FileVar fileVar = getFileVar(i);

                        // An empty content type defaults to application/octet-stream.
                        if (fileVar.getContentType().length() == 0)
                            fileVar.setContentType("application/octet-stream");
                        
                        // Without a transfer encoding the default mode is used.
                        if (fileVar.getContentTransferEncoding().length() == 0)
                        {
                            fileVar.setEncodingMode(4);
                            fileVar.setEncodingHeader("");
                        }
                        else
                            fileVar.setEncodingHeader(fileVar.getContentTransferEncoding());

                        formVarStack.add(fileVar);
                    }
                    
                    // With no variables no temporary file is made, but the base post below still
                    // runs.
                    if (fcnt+fvcnt > 0)
                    {
                        // The multipart body is written to a temporary file that is then posted.
                        tempFile = tempFiles.create();
                        request.setOutputFile(tempFile.toString());

                        request.setState(3);

                        // Content type has a boundary in it, so we set it up now.
                        setContentType("multipart/form-data; boundary=\"" + request.getBoundary() + "\"");
                        
                        setPostFile(tempFile.toString());
                    }

                    // The base post runs whether or not a multipart body was built.
                    super.performAction(2);
                    break;

                case 2:    // reset
                    // Form variables are cut to zero and file variables cleared before base action
                    // 4 runs.
                    setFormVarCount(0);
                    fileVars.clear();
                    super.performAction(4);
                    break;

                default:
                    break;
            }
        }
        finally
        {
            // The temporary file is deleted whether the post succeeded or threw; an exception from
            // delete is reported, not thrown.
            if (tempFile != null)
            {
                try
                {
                    tempFile.delete();
                }
                catch (Exception e)
                {
                    reportError(
                            new CryptoException2(304,
                                           "Could not delete temporary file \"" + tempFile.getName() + "\"."));
                }
            }

            // Clean up from the action.
            synchronized (lock)
            {
                try
                {
                    if (worker != null)
                    {
                        // A worker in state 201 is aborted before cleanup. Errors from abort are
                        // ignored so cleanup and the reset of action still run.
                        if (worker.getState() == 201) 
                        {
		                    try 
		                    {
		                        abort(false, false);
		                    }
		                    catch (CryptoException2 e) 
		                    {
		                        // ignored
		                    }
                        }
                        cleanupWorker();
                    }
                }
                finally
                {
                    // Reset in an inner finally so a failure during cleanup still frees the
                    // component for the next action.
                    this.action = 0;
                    endAction();
                }
            }
        }

        return;
    }


    /**
     *  Passes the error on to the listener.
     *
     *  @param code  Indicates response code
     *  @param description Human-readable message describing the code
     */
    @Override
    public void fireError(int code, String description) 
    {
        if (listener != null) {
            listener.onError(code, description); 
        }
    }


    /**
     *   Passes the status on to the listener; the last argument is not passed.
     */
    @Override
    public void fireStatus(String tag, int status, String requestType, String responseMessage) 
    {
        if (listener != null) {
            listener.onStatus(tag, status, requestType); 
        }
    }


    /**
     *  Passes the prompt on to the listener.
     */
    @Override
    public void firePrompt(String callback, boolean[] cancel) 
    {
        if (listener != null) {
            listener.onPrompt(callback, cancel); 
        }
        return;
    }


    /**
     *  Handles the disconnection, then passes it on to the listener.
     *
     *  @param code     Return code
     *  @param status   Status text
     */
    @Override
    public void fireDisconnected(int code, String status)
    {
        // The base handling runs before the listener is told.
        super.fireDisconnected(code, status);
        
        if (listener != null) {
            listener.onDisconnected(code, status); 
        }
    }


    /**
     *  Passes the connection status on to the listener.
     */
    @Override
    public void fireConnected(int code, String status) 
    {
        if (listener != null) {
            listener.onConnected(code, status); 
        }
    }
    

    /**
     *   Passes the header on to the listener while no worker is set.
     */
    @Override
    public void fireHeader(String tag, String status) 
    {
        // Headers are dropped while a worker is set.
        if (listener != null &&
            worker == null) {
            listener.onHeader(tag, status); 
        }
    }



    /**
     *   Passes the request details on to the listener while no worker is set.
     */
    @Override
    public void fireRedirect(String finalURL, 
                  String referrer, 
                  String contentType, 
                  String userAgentString, 
                  String cookie,
                  boolean sendCredentials) 
    {
        if (listener != null &&
            worker == null) {
            listener.onRedirect(finalURL, 
                       referrer, 
                       contentType, 
                       userAgentString, 
                       cookie, 
                       sendCredentials); 
        }
    }


    /**
     *   Reports the start of a transfer; index 0 is reported as 0 percent.
     */
    @Override
    public void fireStartTransfer(int code)
    {
        if (listener != null)
        {
            if (code == 0)
                listener.onProgress(0);
            else
                listener.onStartTransfer(code);
        }
        
        return;
    }


    /**
     *  Reports transfer progress; index 0 is reported as a percentage only.
     */
    @Override
    public void fireTransfer(int bytesRead, long percentDone, byte responseData[])
    {
        int percent;

        if (listener != null)
        {
            // bytesRead is used as an index into progressTrackers, so it must lie within that
            // array. The percentage is computed before choosing which event to fire.
            percent = progressTrackers[bytesRead].toProgress(percentDone);
            if (bytesRead == 0)
                listener.onProgress(percent);
            else
                listener.onTransfer(bytesRead, percentDone, percent, responseData);
        }
        
        return;

    }

    /**
     *  Reports the end of a transfer; index 0 is reported as 100 percent.
     */
    @Override
    public void fireEndTransfer(int resultCode) 
    {
        if (listener != null)
        {
            if (resultCode == 0)
                listener.onProgress(100);
            else
                listener.onEndTransfer(resultCode);
        }
        
        return;
    }


    
    /**
     *   Passes the log entry on to the listener.
     */
    @Override
    public void fireLog(int percent, String responseData, String responseMessage) 
    {
        if (listener != null) {
            listener.onLog(percent, responseData, responseMessage); 
        }
    }
    
    
    /**
     *  Passes the status line on to the listener.
     */
    @Override
    public void fireStatusLine(String name, int headerCount, String headers) 
    {
        if (listener != null) {
            listener.onStatusLine(name, headerCount, headers); 
        }
    }
    
}
