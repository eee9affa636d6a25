/*
 * Downloads a file with a SOAP request and saves its binary attachment to disk. execute checks the
 * three request parameters and posts a downloadFile request. On a failure response it parses the
 * errors through SoapHandler, which calls back onRecord with this object as listener. Otherwise it
 * cuts the attachment out of the multipart response and writes it as the download path plus the
 * file reference id plus ".zip". The failed and errorLog fields are shared between execute and
 * onRecord and must be set before parsing starts.
 */
package DordeNor;

import java.util.ArrayList;

/**
 * DownloadFileOperation class is responsible to download a
 * file from eBay.
 * 
 * This requires the request parameters {@code downloadpath},
 * {@code filereferenceid} and {@code TaskReferenceId}.
 *
 */
public class DownloadFileOperation extends ApiRequest implements DataListener, NamedOperation {

    /**
     * Set by execute before a response is parsed; onRecord reads it to choose between pushing a
     * row and logging an error.
     */
    private boolean failed;
    /**
     * count numbers each record seen by onRecord, which gives the log entries their "1. ", "2. "
     * prefixes.
     */
    private StringBuilder errorLog; private int count = 0;
    private static final String RESPONSE_PREFIX = "/downloadFileResponse/";

    @Override
    public void onColumns(ArrayList<ConfigSource> configs) throws ServiceException {
        // NOP
    }

    @Override
    public String getName() {
        return "";
    }

    /**
     * Rejects names that contain '/', '\\', ':' or a NUL character, because the id becomes part of
     * the output file path.
     */
    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') == -1 && name.indexOf('\\') == -1
            && name.indexOf(':') == -1 && name.indexOf('\0') == -1;
    }

    @Override
    public void onRecord(RequestParams ctx) throws ServiceException {
        // Collect error messages while a failure response is parsed
        count++; 
        // On a success response each record becomes an output row; on failure the record's first
        // "message" value is appended to errorLog.
        if (!failed) { 
            ctx.pushRow(); 
        } else {
            errorLog.append(count + ". " + ctx.getRecord().getValue("message", 0));
        }
    }

    @Override
    public void execute(RequestParams ctx) throws ServiceException {
        initialize(ctx);

        ArrayList operands;
        operands = new ArrayList<>(); // new ArrayList of size 0
        String downloadPath = ctx.getParameter("downloadpath");
        String fileReferenceId = ctx.getParameter("filereferenceid");
        String taskReferenceId = ctx.getParameter("TaskReferenceId");
        // Parameters are checked in the order downloadpath, filereferenceid, TaskReferenceId, and
        // the first missing one raises an exception before any request is sent.
        if (!ConfigUtil.isNullOrEmpty(downloadPath)) {
            operands.add(new ApiRequest.Parameter("downloadPath", downloadPath));
            if (!ConfigUtil.isNullOrEmpty(fileReferenceId)) {
                // The id is checked here because it is later joined into the written file's path;
                // for example "../x" is rejected for containing '/'.
                if (!isPlainFileName(fileReferenceId)) {
                    throw DriverMessages.createException("", "Parameter [{0}] has an invalid value.", new Object[] { "filereferenceid" });
                }
                operands.add(new ApiRequest.Parameter("fileReferenceId", fileReferenceId));
                if (!ConfigUtil.isNullOrEmpty(taskReferenceId)) {
                    operands.add(new ApiRequest.Parameter("taskReferenceId", taskReferenceId));
                } else {
                    throw DriverMessages.createException("", "Paremeter [{0}] has a null value. Please provide a value other than null.", new Object[] { "taskReferenceId" });
                }
            } else {
                throw DriverMessages.createException("", "Paremeter [{0}] has a null value. Please provide a value other than null.", new Object[] { "filereferenceid" });
            }
        } else {
            throw DriverMessages.createException("", "Paremeter [{0}] has a null value. Please provide a value other than null.", new Object[] { "downloadPath" });
        }

        // The operation name and access token are set as request variables, and the target URL
        // comes from the FileTransferApiUrl setting.
        HttpRequestConfig legacyContext = new HttpRequestConfig(ctx.getSettings());
        legacyContext.setVariable("X-EBAY-SOA-OPERATION-NAME", "downloadFile");
        legacyContext.setVariable("X-EBAY-SOA-SECURITY-TOKEN", config.get("accesstoken"));
        legacyContext.setAccept("text/xml");
        legacyContext.setUrl(config.get("FileTransferApiUrl"));
        HttpRequestEngine engine = new HttpRequestEngine(legacyContext);
        String xmlRequest = buildRequestBody(config, operands);
        engine.setRequestBody(xmlRequest);

        ContentFetcher fetcher = new ContentFetcher();
        // The same body is kept both as raw bytes and as text: the text is searched for markers
        // and offsets, and the bytes supply the file contents.
        byte[] binaryBody = fetcher.fetchBody(engine, "post");
        String responseString = fetcher.getText();
        // Captured before engine.reset(), because the failure branch passes it to the SOAP
        // handler.
        String contentType = engine.getContentType();
        engine.reset();

        failed = false;
        // A failure ack anywhere in the text selects the error branch; every other response is
        // treated as one that carries the file.
        if (responseString.indexOf("<ack>Failure</ack>") != -1) {
            failed = true;
            // failed and errorLog must be set before parse, because onRecord runs during parse and
            // reads both.
            errorLog = new StringBuilder();
            SoapHandler soapHandler = new SoapHandler(ctx);
            soapHandler.setContentType(contentType);
            soapHandler.setListener(this);
            soapHandler.parse(responseString, RESPONSE_PREFIX + "/errorMessage/error");
            // After parsing, the collected messages are raised as one exception with code 500, and
            // no file is written.
            throw DriverMessages.createException("500", "Error : " + errorLog.toString(), new Object[0]);
        } else { //else 
            //Get the Size value
            int endIndexTagSize = responseString.indexOf("</Size>");
            // The file length is the text between the first <Size> and the first </Size>; for
            // example "<Size>1024</Size>" gives "1024".
            String firstToSizeTag = responseString.substring(0, endIndexTagSize);
            int startIndexTagSize = firstToSizeTag.indexOf("<Size>") + "<Size>".length();
            String fileSpecLength = firstToSizeTag.substring(startIndexTagSize);
            //Get the Content-ID
            String contentIdEntireLen = responseString.substring(responseString.indexOf("cid:urn:uuid:"));
            String contentIdEndLen = contentIdEntireLen.substring(0, contentIdEntireLen.indexOf("\""));
            int startIndexTagLen = 4;
            // Skipping 4 characters drops the "cid:" prefix, so "cid:urn:uuid:abc" becomes
            // "urn:uuid:abc", which is then matched against the part's Content-ID header.
            String contentId = contentIdEndLen.substring(startIndexTagLen);
            String contentIdFull = "Content-ID: <" + contentId + ">" + "\r\n\r\n";
            // The payload starts right after the blank line that ends that Content-ID header, and
            // this text offset is used directly as an index into binaryBody.
            int startIndexOfBinData = responseString.indexOf(contentIdFull) + contentIdFull.length();
            int endIndexOfBinData = responseString.lastIndexOf("--MIMEBoundaryurn_uuid_"); // not needed any more

            /* Write binary file from here onwards */
            int fileLength = ConfigUtil.toInt(fileSpecLength, -1);
            // Exactly fileLength bytes are copied from that offset, so the declared size, not the
            // MIME boundary, decides where the file ends.
            byte[] fileData = new byte[fileLength];
            for (int i = 0; i < fileLength; i ++){
                fileData[i] = binaryBody[startIndexOfBinData + i]; 
            }

            String fullyQualifiedFilePath ;  
            // A separator is added only when the path lacks a trailing one; with '/' as separator,
            // "out" and id "42" give "out/42.zip", while "out\\" gives "out\\42.zip".
            if(downloadPath.endsWith("\\") || downloadPath.endsWith(java.io.File.separator)){
                fullyQualifiedFilePath = downloadPath + fileReferenceId + ".zip";
            }
            else {
                fullyQualifiedFilePath = downloadPath + java.io.File.separator + fileReferenceId + ".zip";    
            }
            ConfigUtil.writeBytes(fileData, fullyQualifiedFilePath);
            // A single row with Success set to True reports the completed write.
            ctx.setOutput("Success","True");
            ctx.pushRow();
        } //end else
    }

}
