/*
 * Sends one SOAP call whose operation name is createDSRSummary followed by the request's
 * reporttype parameter, and turns the reply into rows. execute builds the HTTP headers and the XML
 * body from the settings and from the request parameters listed in fieldMappings, then fetches the
 * response. It parses the response with this object as listener, so onRecord receives each parsed
 * record. The failed flag is set before a failure reply is parsed, which switches onRecord from
 * storing rows to capturing the error text that execute then throws.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Vector;

public class DsrSummaryRequest extends ApiRequest implements DataListener, Command2
{
    /**
     * Set only in execute, before a failure reply is parsed; onRecord reads it to choose its
     * branch.
     */
    private boolean failed;
    private String errorMessage = "";

    private static final String responseXPath = "/createDSRSummary";
    /**
     * Pairs of a request parameter name and the slash-separated element path it fills in the
     * request body, e.g. DateFrom goes to dateRange/dateFrom.
     */
    private final Vector<String[]> fieldMappings = new Vector<String[]>();

    @Override
    public void onColumns( ArrayList<ConfigSource> items ) throws ConfigException
    {
    }

    @Override
    public void onRecord( RequestParams request ) throws ServiceException
    {
        if ( !failed )
        {
            request.storeRow();
        }
        else
        {
            // Each failure record overwrites this, so the last record's error_message is what
            // execute puts in the thrown exception.
            errorMessage = request.getCurrentRow().getString("error_message");
        }
    }

    @Override
    public void execute( Request3 request ) throws ConfigException
    {
        initialize( request );
        registerFieldMappings();

        String reportType = request.getParameter("reporttype");
        SoapHandler soapHandler = new SoapHandler( request );
        soapHandler.setListener( this );

        HttpRequestConfig cfgRequest = new HttpRequestConfig( settings );
        cfgRequest.setVariable( "X-EBAY-SOA-OPERATION-NAME", "createDSRSummary" + reportType );
        cfgRequest.setVariable( "X-EBAY-SOA-SECURITY-TOKEN", request.getParameter("accesstoken") );
        cfgRequest.setAccept("application/soap+xml");
        cfgRequest.setUrl( settings.getValue( "FeedbackApiUrl" ) );
        settings.setValue( "callname", "createDSRSummary" + reportType );
        HttpRequestEngine engine = new HttpRequestEngine( cfgRequest );
        engine.setRequestBody( buildRequestXml( settings, buildParameters( request, fieldMappings ) ).replace( "</createDSRSummaryByPeriodRequestnull>", "</createDSRSummaryByPeriodRequestnull>" ) );
        String response = new ContentFetcher().fetch( engine );
        soapHandler.setContentType( engine.getContentType() );
        engine.reset();

        // A failure reply is parsed at its errorMessage element, e.g. reportType ByPeriod gives
        // /createDSRSummaryByPeriodResponse/errorMessage, so onRecord fills errorMessage before
        // the exception is built.
        if ( response.indexOf( "<ack>Failure</ack>" ) != -1 )
        {
            failed = true;
            soapHandler.parse( response, responseXPath + reportType + "Response/errorMessage" );
            throw DriverMessages.createException( "500", "Error : " + errorMessage.toString(), new Object[0] );
        }
        else
        {
            soapHandler.setListener( this );
            soapHandler.parse( response, responseXPath + reportType + "Response" );
        }
    }

    private void registerFieldMappings()
    {
        fieldMappings.add(new String[]{ "CategoryId", "categoryId" } );
        fieldMappings.add(new String[]{ "DateFrom", "dateRange/dateFrom" } );
        fieldMappings.add(new String[]{ "DateTo", "dateRange/dateTo" } );
        fieldMappings.add(new String[]{ "DateRangeEventType", "dateRangeEventType" } );
        fieldMappings.add(new String[]{ "ShippingCostType", "shippingCostType" } );
        fieldMappings.add(new String[]{ "ShippingDestinationType", "shippingDestinationType" } );
        fieldMappings.add(new String[]{ "ShippingService", "shippingService" } );
        fieldMappings.add(new String[]{ "ShipToCountry", "shipToCountry" } );
        fieldMappings.add(new String[]{ "ItemId", "transactionKey/itemId" } );
        fieldMappings.add(new String[]{ "TransactionId", "transactionKey/transactionId" } );
    }

    @Override
    public String getOperationName()
    {
        return "";
    }
}
