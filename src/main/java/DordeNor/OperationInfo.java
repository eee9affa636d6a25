/*
 * Describes one service operation: its inputs, outputs, data attributes and namespaces, held as
 * ParamDef vectors plus two index-aligned prefix/URI vectors. The description is filled in one of
 * two ways. The ItemData constructor reads it through loadItems. Otherwise loadFromText or
 * loadFromFile run an XmlParser that calls back into onElement for each info, input, attr, ns and
 * output tag. At request time buildInputItem or buildInfoItem turn request parameters into a
 * validated input item from those definitions, while writeResponse renders the same definitions in
 * the requested output format. storeToItem and toScript write the definitions back out in forms
 * that the ItemData constructor and onElement can read again.
 */
package DordeNor;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements ParseHandler so an XmlParser can feed it parsed info markup; only onElement does any
 * work, every other callback has an empty body.
 */
public class OperationInfo implements ParseHandler {
   /**
    * Mode values used by setMode and writeResponse: summary writes the header item plus every
    * section, while the other modes skip the header item and write only the matching input, output
    * or namespace rows, plus any data attribute rows, which no mode suppresses. TYPE_DEFAULT
    * equals TYPE_INPUT.
    */
   public static int TYPE_SUMMARY = 0;
   public static int TYPE_INPUT = 1;
   public static int TYPE_DEFAULT = TYPE_INPUT;
   public static int TYPE_NAMESPACE = 3;
   public static int TYPE_OUTPUT = 2;

   /**
    * Joined with single spaces to replace the feed description in writeResponse when notesEnabled
    * is true.
    */
   private static String [] DEFAULT_NOTES = { 
     "This service does not define any meta-information (see the keyword rsb:info in RSBScript guide).",
     "Please encourage the administrator of this service to describe the API of this service.",
     "Simple meta-information not only clarifies the usage but also facilitates calling the service using software tools."
   };

  /**
   * Both constructors pass the service name through resolve before storing it; toScript later
   * builds its root tag name from the stored serviceName.
   */
  final static TagNames INFO_CHECK =  new TagNames("info_check", 
      "rsb:info_check", "api:info_check", "arc:info_check");

  /**
   * Also the first argument of every ConfigException and ErrorFactory error raised while building
   * input items.
   */
  private String serviceName = null;   
  /**
   * Wildcard filter applied with RsbUtils.matchesPattern to each attr, input and output name in
   * writeResponse; set through setNamePattern, default "*".
   */
  String namePattern = "*";
  /**
   * ParamDef vectors filled in declaration order by loadItems or onElement; loadFromText and
   * loadFromFile replace them with empty ones before parsing.
   */
  Vector inputs=null, outputs = null;
  /**
   * A non-empty attributes list makes buildUsageText, toInfoXml and storeToItem describe only the
   * attributes, and makes writeResponse skip namespace and output rows.
   */
  public Vector attributes = null;
  /**
   * Index-aligned with namespaceUris: onElement appends to both together, and every reader pairs
   * element i of one with element i of the other.
   */
  Vector namespacePrefixes = null;

  Vector namespaceUris = null;
  /**
   * When empty, getDisplayName, writeResponse and buildInputItem fall back to the operation name.
   */
  public String title="";
  String link="";
  String operation="";  
  String keywords="";
  String defaultPrefix="";

  public String description="";
  String style="";
  /**
   * Null unless the info tag carries treatas; buildInfoItem copies it only when it is set.
   */
  String treatAs = null;
  String url =null;
  String methods = "";
  String properties = "";
  /**
   * One of the TYPE_ constants; decides which sections writeResponse emits in its feed branch.
   */
  int mode=TYPE_SUMMARY;
  boolean strict = false;
  /**
   * Tri-state: -1 when the info tag gave no validate attribute, otherwise 1 for "true" in any case
   * and 0 for anything else; resolveValidate maps -1 to validateDefault.
   */
  int validate= -1;
  boolean validateDefault = false;
  /**
   * Null until an info tag carries compileoptions; its keys are lower-cased by
   * parseCompileOptions.
   */
  private HashMap<String, String> compileOptions;

  public String connection = "";
  public String restrictUser = "";
  public String restrictRole = "";

  /**
   * Filled from info-tag attributes whose prefix is other, keyed by lower-cased local name, and
   * echoed as other:key values on the summary item.
   */
  public Hashtable otherParams = new Hashtable();
  /**
   * When true, writeResponse replaces the feed description with DEFAULT_NOTES, even if a
   * description was given.
   */
  public boolean notesEnabled = false;
  /**
   * Created by loadFromText and loadFromFile; onElement reads parser.currentNode, so it only has
   * meaning while one of those parses is running.
   */
  private XmlParser parser = null;
  /**
   * Created on the first registerOperations call that gets past its early returns; maps normalized
   * method names to their operation node for isStandardMethod.
   */
  private HashMap<String, OperationNode> operationMap = null;

  /**
   * Builds an empty description named operationName; all five vectors start empty so the load
   * methods and the writers need no null checks.
   */
  public OperationInfo(String serviceName, String operationName) {
    this.serviceName = OperationInfo.INFO_CHECK.resolve(serviceName);
    this.inputs = new Vector();
    this.outputs = new Vector();  
    this.attributes = new Vector();
    this.namespacePrefixes = new Vector();
    this.namespaceUris = new Vector();    
    this.operation = operationName;
  }

  /**
   * Rebuilds a description from an item written by storeToItem; title, description and methods
   * default to empty, while a missing info:operation aborts with a ConfigException before any
   * parameter list is read.
   */
  public OperationInfo(String serviceName, ItemData paramItem) throws ConfigException {

    this.serviceName = INFO_CHECK.resolve(serviceName);
    this.inputs = new Vector();
    this.outputs = new Vector();  
    this.attributes = new Vector();
    this.namespacePrefixes = new Vector();
    this.namespaceUris = new Vector();    

    operation = paramItem.getValue("info:operation", false);        

    title=paramItem.getValue("info:operation@title", false);        
    description =paramItem.getValue("info:operation@description", false);            
    methods = paramItem.getValue("info:operation@methods", false);         

    if(operation==null)
      throw new ConfigException("info", "Info was not found in the item specified.");      

    if(title==null)
      title = "";

    if(description==null)
      description="";    
    if(methods==null)
      methods="";    

    // Each call reads one family of parallel info:<type> vectors into its own list.
    loadItems(paramItem, "input");
    loadItems(paramItem, "output");
    loadItems(paramItem, "attr");
  }

  /**
   * Applies to the operation-level validate field and to each parameter's validate whenever they
   * are -1, as resolved in resolveValidate.
   */
  public void setValidateDefault(boolean enabled) {
    validateDefault = enabled;
  }
  /**
   * Example: -1 with validateDefault true gives true; 1 gives true and 0 gives false whatever the
   * default is.
   */
  private boolean resolveValidate(int value)
  {
    return (value==-1) ? validateDefault : value==1;
  }

  public String getOperation() { return operation; }
  /**
   * The title wins only when it is non-empty and the operation name is exactly RSBOperation;
   * otherwise the operation name is returned even if a title exists.
   */
  public String getDisplayName() {
    if (!RsbUtils.isNullOrEmpty(title) && 
           operation.equals("RSBOperation")) 
    {
      return title;
    }
    return operation;
  }

  private void loadItems(ItemData paramItem, String pathType) throws ConfigException {
    Object tmpObj = null;
    String typePrefix = "info:input";
    
    // Points at the field vector itself, so adding to targetParams fills inputs, outputs or
    // attributes directly.
    Vector<ParamDef> targetParams;    
    if (pathType.equals("input")) {
      typePrefix = "info:input";
      targetParams = inputs;
    }
    else if (pathType.equals("output")) { 
      typePrefix = "info:output";
      targetParams = outputs;
    }
    else if (pathType.equals("attr")) { 
      typePrefix = "info:attr";
      targetParams = attributes;
    }
    else {
      // Only the three constructor calls pass a pathType, so this branch is reached only by an
      // unexpected value.
      throw new ConfigException("internal_error", "Invalid Attr type specified in Info.");
    }

    Vector names = paramItem.getValues(typePrefix, false);
    Vector descriptions = paramItem.getValues(typePrefix + "@description", false);
    Vector defaults = paramItem.getValues(typePrefix + "@default", false);     

    Vector nullDefaults = paramItem.getValues(typePrefix + "@nulldefault", false);    
    Vector values = paramItem.getValues(typePrefix + "@value", false);         
    Vector sources = paramItem.getValues(typePrefix + "@source", false);
    Vector styles  = paramItem.getValues(typePrefix + "@style", false);
    Vector groups  = paramItem.getValues(typePrefix + "@group", false);

    Vector dataTypes = paramItem.getValues(typePrefix + "@datatype", false);    
    Vector others = paramItem.getValues(typePrefix + "@other", false);    
    Vector aliases = paramItem.getValues(typePrefix + "@alias", false);;    

    Vector requireds =  paramItem.getValues(typePrefix + "@required", false);


    // One ParamDef per name: the names vector sets the count, and extra entries in sibling vectors
    // are ignored.
    for (int i = 0; i < names.size(); i++) {
       ParamDef par = new ParamDef();
       par.name = (String)names.elementAt(i);
       if (descriptions!=null && descriptions.size() > i) {
         par.description = (String)descriptions.elementAt(i);
       }

       if (defaults!=null && defaults.size() > i) {
         par.defaultValue = (String)defaults.elementAt(i);
       }
       // Applied after the default so a "true" flag clears it: default "" with nulldefault "true"
       // gives null, which is how storeToItem encodes a missing default.
       if (nullDefaults!=null && nullDefaults.size() > i) {
         par.defaultValue = ((String)nullDefaults.elementAt(i)).equals("true")
            ? null : par.defaultValue;
       }
       if (sources!=null && sources.size() > i) {
         par.source = (String)sources.elementAt(i);
       }
       if (styles!=null && styles.size() > i) {        
         par.style = (String)styles.elementAt(i);
       }
       if (groups!=null && groups.size() > i) {
         par.group = (String)groups.elementAt(i);
       }
       if (dataTypes!=null && dataTypes.size() > i) {   
         par.dataType = (String)dataTypes.elementAt(i);
       }
       if (others!=null && others.size() > i) {
         par.other = (String)others.elementAt(i);
       }
       if (aliases!=null && aliases.size() > i) {
         par.alias = (String)aliases.elementAt(i);
       }
       // Case-insensitive: "TRUE" and "True" both mark the parameter required; anything else,
       // including an empty string, leaves it optional.
       if (requireds!=null && requireds.size() > i) {
         par.required = ((String) requireds.elementAt(i)).toLowerCase().equals("true");
       }
       // The comma list is split and each entry trimmed, so "a, b ,c" becomes a, b and c;
       // storeToItem joins with "," to write the same list back.
       if (values!=null && values.size() > i) {
         par.values = RsbUtils.split((String) values.elementAt(i), ",");
         for (int x=0; x < par.values.size(); x++) {
           String tempString= (String)par.values.elementAt(x);
           par.values.setElementAt(tempString.trim(), x);
         }
       }
       targetParams.add(par);
    }
  }
 
  //builds one row of the excel xml
  private StringBuffer buildExcelRow(String ns, String val ) {
    StringBuffer sb = new StringBuffer();
    sb.append("\n   <Row ss:AutoFitHeight='0'>");        
    sb.append("\n    <Cell><Data ss:Type='String'>"+ RsbUtils.escapeXml(ns) + "</Data></Cell>");
    sb.append("\n    <Cell><Data ss:Type='String'>"+ RsbUtils.escapeXml(val) + "</Data></Cell>");
    sb.append("\n   </Row>");        
    return sb;
  }

  //plain-text usage description of the operation
  private String buildUsageText() {
    String head="";
    boolean requiredAttrs=false, optionalAttrs=false;
    String tempo="";
    String tempt="";

    head+="\n\n Usage Info \n";

    head+="-------------\n\n";
    head+= " " + label("Name") + getDisplayName() + "\n";

    head+= " " + label("Description") + this.description + "\n";
    head+= " " + label("Methods") + this.methods + "\n";
    if(this.attributes.size() == 0) {
      // Splits inputs into two buffers in one pass so each heading is printed only if at least one
      // parameter falls under it.
      for(int i=0; i < this.inputs.size(); i++) {
        ParamDef par = (ParamDef) this.inputs.elementAt(i);
        if(!par.required) {
          optionalAttrs = true;
          tempo+= formatParam(par);
        }
        else {
          requiredAttrs = true;
          tempt += formatParam(par);
        }
      }

      if (requiredAttrs) {
        head+="\n Required Input Attributes ";
        head+="\n---------------------------\n\n";
        head+=tempt;
      }
      if (optionalAttrs) {
        head+="\n Optional Input Attributes ";
        head+="\n---------------------------\n\n";
        head+=tempo;        
      }


      for(int i=0; i < this.outputs.size(); i++) {
        // The heading is written inside the loop at i == 0, so no heading appears when there are
        // no outputs.
        if(i==0) {
          head+="\n Output Attributes ";
          head+="\n-------------------\n\n";
        }          
        ParamDef par = (ParamDef) this.outputs.elementAt(i);
        head+=formatParam(par);
      }  
    }
    else {
      for(int i=0; i < this.attributes.size(); i++) {
        if(i==0) {
          head+="\n Data Attributes ";
          head+="\n-------------------\n\n";
        }          
        ParamDef par = (ParamDef) this.attributes.elementAt(i);
        head+=formatParam(par);
      }
    }
    return head;
  }

  //build the excel file xml info. 
  private String buildExcelXml(ItemData sessionParams, String ofParam) {

    // tp2 holds parameter names and tp3 their values at the same index; both grow together, and
    // the index decides the row and the generated parameter name.
    Vector tp2=new Vector();
    Vector tp3 = new Vector();
    int numColumns = this.outputs.size();
    
    // With no outputs declared the result range still spans 10 columns.
    if (numColumns == 0)
      numColumns = 10; 

    // This local url hides the url field.
    String url = RsbUtils.getBaseUrl() + "?" + ofParam;
    String webPost="";

    int firstCellOnRow = 1;
    // Each session parameter whose name does not start with @ adds one row per value, so a name
    // with three values gives three rows.
    Vector tp2b = sessionParams.getNames("*");
    for (int i=0; i<tp2b.size(); i++) {
      String nm = (String)tp2b.elementAt(i);
      if(!nm.startsWith("@")){
        Vector vValues = sessionParams.getValues(nm, true);
        for (int x=0; x < vValues.size(); x++) {       
          tp2.add( nm);
          tp3.add((String)vValues.elementAt(x));

          // Uses tp2.size() after the add, so the k-th pair is named nm+k; for a first parameter
          // city this is city1, which matches the Parameter name built as nm + (i+1) below and its
          // formula row R2C2.
          String webPostParam = nm + tp2.size();
          if (firstCellOnRow == 0)
            webPost+= "&amp;";
          // Written already entity-encoded because webPost is inserted verbatim into the
          // WebPostString element.
          webPost += nm + "=[&quot;" + webPostParam+ "&quot;,&quot;"+nm+"&quot;]";
          firstCellOnRow = 0;
        }
      }
    }

    // Adds plain (non-collection, non-hidden) inputs that are required or have a default and were
    // not already supplied by the session; the cell gets the default or an empty string.
    for ( int i=0; i<this.inputs.size(); i++){
       ParamDef pd = (ParamDef) this.inputs.elementAt(i);
       AttrDef ad = RsbUtils.parseAttribute(pd.name);
       if (ad != null && !ad.isCollection && !ad.isHidden) {
         if ((pd.required || pd.defaultValue != null) && !tp2.contains(pd.name)) {
           tp2.add(pd.name);
           tp3.add((pd.defaultValue == null) ? "" : pd.defaultValue);
           String webPostParam = pd.name + tp2.size();
           if (firstCellOnRow == 0)
             webPost+= "&amp;";
           webPost += pd.name + "=[&quot;" + webPostParam + "&quot;,&quot;"+pd.name+"&quot;]";
           firstCellOnRow = 0;
         }
       }       
    }

    // The result range sits three rows below the last parameter row: with 2 parameters in rows 2
    // and 3, it is row 6, columns 1 to numColumns.
    int numRows = tp2.size() + 4;

    StringBuffer sb = new StringBuffer();
    //xml header and opening workbook
    sb.append("\n<?xml version='1.0'?>");
    sb.append("\n<?mso-application progid='Excel.Sheet'?>");
    sb.append("\n<Workbook xmlns='urn:schemas-microsoft-com:office:spreadsheet'");
    sb.append("\n xmlns:o='urn:schemas-microsoft-com:office:office'");
    sb.append("\n xmlns:x='urn:schemas-microsoft-com:office:excel'");
    sb.append("\n xmlns:ss='urn:schemas-microsoft-com:office:spreadsheet'");
    sb.append("\n xmlns:html='http://www.w3.org/TR/REC-html40'>");

    //include descriptive properties
    sb.append("\n <DocumentProperties xmlns='urn:schemas-microsoft-com:office:office'>");
    sb.append("\n  <Author>Acme Excel Generator</Author>");
    sb.append("\n  <LastAuthor>Acme Excel Generator</LastAuthor>"); 
    sb.append("\n  <Created>" + RsbUtils.now() + "</Created>");
    sb.append("\n  <Company>Acme</Company>");
    sb.append("\n  <Version>12.00</Version>");
    sb.append("\n </DocumentProperties>");

    //include stylesheet info
    sb.append("\n <Styles>");
    sb.append("\n  <Style ss:ID='s82'>");
    sb.append("\n   <Borders>");
    sb.append("\n    <Border ss:Position='Bottom' ss:LineStyle='Continuous' ss:Weight='1' />");
    sb.append("\n   </Borders>");
    sb.append("\n   <Font ss:FontName='Calibri' x:Family='Swiss' ss:Size='11' ss:Color='#000000' ss:Bold='1'/>");
    sb.append("\n  </Style>");
    sb.append("\n  <Style ss:ID='s83'>");
    sb.append("\n   <Borders>");
    sb.append("\n    <Border ss:Position='Bottom' ss:LineStyle='Continuous' ss:Weight='1' />");
    sb.append("\n   </Borders>");
    sb.append("\n   <Font ss:FontName='Calibri' x:Family='Swiss' ss:Size='11' ss:Color='#000000' ss:Italic='1'/>");
    sb.append("\n  </Style>");
    sb.append("\n </Styles>");
    sb.append("\n");

    // The worksheet name and the range and formula references below all come from getDisplayName,
    // so the references point at this sheet.
    sb.append("\n <Worksheet ss:Name='" + getDisplayName() + "'>");

    //Named range for swapping out a query
    sb.append("\n  <Names>");
    sb.append("\n   <NamedRange ss:Name='Acme_Result_Range' ss:RefersTo='=" + getDisplayName() + "!R"+ numRows + "C1:R" + numRows + "C" + numColumns + "'/>" );
    sb.append("\n  </Names>");

    //generate the table style xml
    sb.append("\n  <Table ss:ExpandedColumnCount='40' ss:ExpandedRowCount='80' x:FullColumns='1' x:FullRows='1' ss:DefaultRowHeight='15'>");
    // The header row is written only before the first pair, so an empty tp2 produces a table with
    // no rows.
    for(int i=0; i < tp2.size(); i++) { 
      if (i==0) {

        sb.append("\n   <Row ss:AutoFitHeight='0'>");               
        sb.append("\n    <Cell ss:StyleID='s82'><Data ss:Type='String'>Input Parameters</Data></Cell>");
        sb.append("\n    <Cell ss:StyleID='s83'><Data ss:Type='String'>(Please enable data connections to retrieve data from the service.)</Data></Cell>");
        for(int x=0; x < 25; x++) {
          sb.append("\n    <Cell ss:StyleID='s83'/>");
        }
        sb.append("\n   </Row>");      
      }     
      String val = (String)tp3.elementAt(i);            
      sb.append(buildExcelRow((String)tp2.elementAt(i), val));
    }
    sb.append("\n  </Table>");


    sb.append("\n  <QueryTable xmlns='urn:schemas-microsoft-com:office:excel'>");
    sb.append("\n   <RefreshOnFileOpen/>");
    sb.append("\n   <Name>Acme_Result_Range</Name>");
    sb.append("\n   <AutoFormatFont/>");
    sb.append("\n   <AutoFormatPattern/>");
    sb.append("\n   <QuerySource>");
    sb.append("\n    <QueryType>Web</QueryType>");
    sb.append("\n    <EnableRedirections/>");
    sb.append("\n    <RefreshedInXl9/>");
    sb.append("\n    <URLString x:HRef='" + url + "'/>");
    sb.append("\n    <WebPostString>"+webPost+"</WebPostString>");
    sb.append("\n    <HTMLTables>");
    sb.append("\n     <Number>1</Number>");
    sb.append("\n    </HTMLTables>");
    sb.append("\n    <VersionLastEdit>3</VersionLastEdit>");
    sb.append("\n    <VersionLastRefresh>3</VersionLastRefresh>");


    // One Parameter per row in tp2 order, each reading its value from R(i+2)C2 on the sheet.
    for(int i=0; i < tp2.size(); i++) {      
      String nm = (String)tp2.elementAt(i);        

      sb.append("\n    <Parameter>");
      sb.append("\n     <Name>" + nm + (i+1) +"</Name>"); 
      sb.append("\n     <SQLType>Character</SQLType>");
      sb.append("\n     <ParameterType>Formula</ParameterType>");
      sb.append("\n     <Formula>" + getDisplayName() + "!R" + (i+2) + "C2" +"</Formula>");
      sb.append("\n     <NonDefaultName/>");
      sb.append("\n     <RefreshOnChange/>");
      sb.append("\n    </Parameter>");
    }
    sb.append("\n   </QuerySource>");
    sb.append("\n  </QueryTable>");
    sb.append("\n </Worksheet>");
    sb.append("\n</Workbook>");

    return sb.toString();
  }

  private String buildPhonePage() throws ConfigException {
    StringBuffer sb = new StringBuffer();
    // This local title hides the field; the null fallback applies only if the field was set to
    // null.
    String title = this.title;
    if(title==null)
      title = getDisplayName();

    sb.append(HtmlUtil.pageHeader(title));

    sb.append("<div data-role=\"page\">\n  <div data-role=\"header\">\n");
    sb.append("    <h1>").append(title).append("</h1>\n");
    sb.append("  </div>\n");
    sb.append("  <p>").append(description).append("</p>\n");

    StringBuffer rb = new StringBuffer();
    StringBuffer ob = new StringBuffer();

    // Field ids use the position in inputs, so skipped collection or hidden inputs leave gaps in
    // the sequence, such as id0 then id2.
    for(int i=0; i < inputs.size(); i++) {
      ParamDef param = (ParamDef) inputs.elementAt(i);    
      AttrDef ad = RsbUtils.parseAttribute(param.name);      
      if (ad != null) {
        if (!ad.isCollection && !ad.isHidden) {
          String vm = HtmlUtil.buildField(param.name, "id" + i, param.style, 
             param.defaultValue, param.description, param.values);
          if (param.required)
            rb.append(vm);
          else
            ob.append(vm);
        }
      }
    }
    String uri = RsbUtils.getBaseUrl()+"?@" + "phone";
    sb.append("  <form action=\""+ uri + "\" method=\"post\">\n");

    // Each section heading is emitted only when it has at least one field.
    if(rb.length() > 0) {
      sb.append("    <h3>Required Parameters</h3>\n");
      sb.append(rb);
    }

    if(ob.length() > 0) {

     sb.append("    <div data-role=\"collapsible\" data-collapsed=\"true\">\n      <h3>Optional Parameters</h3>\n");
     sb.append(ob); 

     sb.append("</div>\n");
    }
    sb.append("    <div data-role=\"fieldcontain\">\n      <button type=\"submit\" data-theme=\"a\">Submit</button>\n    </div>\n  </form>\n");

    sb.append(HtmlUtil.pageFooter());
    return sb.toString();
  }

 /**
  * Parses info markup leniently; parse failures are swallowed, so the lists keep whatever
  * onElement added before the failure. The namespace vectors are not reset here, so repeated loads
  * append to them.
  */
 public void loadFromText(String infoText) {
    if (RsbUtils.isNullOrEmpty(infoText))
      return;

    // Replacing the vectors before parsing makes onElement append into fresh lists rather than
    // onto an earlier load.
    this.inputs = new Vector();
    this.outputs = new Vector();  
    this.attributes = new Vector();

    try {
      parser = new XmlParser(this, this);
      parser.setLenient(true);
      parser.parseText(infoText);
    } catch (Exception ex) {
    }

  }


  /**
   * Treats fileName as a path when such a file exists; otherwise it parses the string itself as
   * info markup.
   */
  public void loadFromFile(String fileName) {  
    if (RsbUtils.isNullOrEmpty(fileName))
       return;

    this.inputs = new Vector();
    this.outputs = new Vector();  
    this.attributes = new Vector();

    try {
      parser = new XmlParser(this, this);
      parser.setLenient(true);

      // Errors from the file check or the file parse are caught and fall through to parsing the
      // name as text; a successful file parse returns early.
      try {
        File f = new File(fileName);
        if (f.exists())
        {
          parser.parseFile(fileName);
          return;
        }        
      }
      catch (Exception ex) {
      }

      parser.parseText(fileName);    
    } catch (Exception ex) {
    }
  }

  /**
   * Chooses the output by request.outputFormat: each named format replaces request.content with
   * encoded text, and any other or missing format writes feed items through reqContext.writeItem
   * instead.
   */
  public void writeResponse(RequestContext reqContext) throws ServiceException {
   
  
    if(reqContext.request.outputFormat!=null && reqContext.request.outputFormat.equals("infocon")) {
     
      String tempOut = buildUsageText();
      reqContext.request.content = Asn1Strings.encode(tempOut);
    } else if(reqContext.request.outputFormat!=null && reqContext.request.outputFormat.equals("wsdl")) {
      String tempOut = (new WsdlBuilder()).build(this, reqContext.getParameters());  
      reqContext.request.content = Asn1Strings.encode(tempOut);      
    } else if(reqContext.request.outputFormat!=null && reqContext.request.outputFormat.equals("googlegadgetinfo")) {
      String tempOut = buildGadgetXml();
      // Content-Type is set only when the request has a _httpheaders item; the content is written
      // either way.
      if(reqContext.findItem("_httpheaders") != null) {
        reqContext.findItem("_httpheaders").setValue("Content-Type", "application/xml");
      }
      reqContext.request.content = Asn1Strings.encode(tempOut);
    } else if(reqContext.request.outputFormat!=null && reqContext.request.outputFormat.equals("iqy")) {
      // The spreadsheet's web query targets @html, or @html-x when the request carries the
      // ex_non_rss option.
      String ofParam = "@html";

      if (RsbUtils.hasOption("ex_non_rss", reqContext.request))
         ofParam ="@html-x";
      
      String tempOut = buildExcelXml(reqContext.getParameters(), ofParam);
      if (reqContext.findItem("_httpheaders") != null) {
        reqContext.findItem("_httpheaders").setValue("Content-Type", "application/vnd.ms-excel");          
        // The download name is the display name plus .xml.
        reqContext.findItem("_httpheaders").setValue("Content-Disposition", "attachment; filename=" + getDisplayName() + ".xml");
      }

      reqContext.request.content = Asn1Strings.encode(tempOut);
    } else if(reqContext.request.outputFormat!=null && reqContext.request.outputFormat.equals("infoxml")) {

      String tempOut = toInfoXml();
      reqContext.request.content = Asn1Strings.encode(tempOut);
    } else if(reqContext.request.outputFormat!=null && reqContext.request.outputFormat.equals("info-j")) {
      if (reqContext.findItem("_httpheaders") != null)
        reqContext.findItem("_httpheaders").setValue("Content-Type", "application/json;charset=utf-8");

      String tempOut = toInfoJson();
      reqContext.request.content = Asn1Strings.encode(tempOut);    
    } else if(reqContext.request.outputFormat!=null && reqContext.request.outputFormat.equals("phoneinfo")) {
      String tempOut = buildPhonePage();
      reqContext.request.content = Asn1Strings.encode(tempOut);      
    } else {

      String tempTitle = "";
      String tmpsc = "";

      // The feed title falls back to the display name, and the description to a generated
      // sentence, when either is empty.
      if((this.title == null || this.title.equals(""))) {
        tempTitle = getDisplayName();
      } else {
        tempTitle = this.title;
      }

      if(this.description == null || this.description.equals("")) {
        //if no description is provided.. build one
        tmpsc = "Usage information for the operation " + getDisplayName() + ".";
      } else {
        tmpsc = this.description;
      }

      // Enabled notes replace the description entirely, even one given in the info tag.
      if(notesEnabled) {
        tmpsc = "";
        for(int i=0; i < DEFAULT_NOTES.length; i++) {

          tmpsc+=DEFAULT_NOTES[i] + " ";
        }
      }

      // This local inputs is the context item, not the inputs field; the title and description
      // written to it replace existing ones.
      ItemData inputs = reqContext.getContextItem();
      //overwrite any rss:title or description already present
      inputs.setValue("rss:title", tempTitle);
      inputs.setValue("rss:description", tmpsc);
      inputs.setValue("info:methods", methods);
      inputs.setValue("info:keywords", keywords);
      inputs.setValue("info:url", url);
      inputs.setValue("info:treatas", treatAs);
      inputs.setValue("info:properties", properties);

      inputs.setValue("info:connection", connection);
      inputs.setValue("info:restrictuser", restrictUser);
      inputs.setValue("info:restrictrole", restrictRole);

      // otherData is reused for every item written below, so each row starts with
      // removeAttributes("*") before its values are set.
      ItemData otherData = reqContext.getOutputItem();

      otherData.addNamespace("info", "http://www.acme.example/ns?RsbOps/v2/info");      
      // Only summary mode writes the header item; its name and title both carry tempTitle.
      if(mode==TYPE_SUMMARY) {        
        otherData.setValue("info:type", "summary");
        otherData.setValue("info:name", tempTitle);
        otherData.setValue("info:title", tempTitle);
        otherData.setValue("info:description", tmpsc);
        otherData.setValue("info:methods", methods);
        otherData.setValue("info:keywords", keywords);
        otherData.setValue("info:url", url);
        otherData.setValue("info:treatas", treatAs);
        otherData.setValue("info:properties", properties);
        otherData.setValue("info:connection", connection);
        otherData.setValue("info:restrictuser", restrictUser);
        otherData.setValue("info:restrictrole", restrictRole);

        // Hashtable enumeration order is unspecified, so other:* values can come out in any order.
        Enumeration enu = otherParams.keys();
        while (enu.hasMoreElements()) {
          String key = (String)enu.nextElement();
          String value = (String)otherParams.get(key);

          otherData.setValue("other:" + key, value);
        }
        reqContext.writeItem(otherData);
      }

      ParamDef par;

      //names of the data attributes, so that inputs with the same name are not repeated
      Vector dataAtts=new Vector();

      //cycle through each 'info/attr' row
      if(this.attributes.size() != 0) {

        for(int i=0; i < this.attributes.size(); i++) {
          otherData.removeAttributes("*");

          par = (ParamDef) this.attributes.elementAt(i);
          if (RsbUtils.matchesPattern(par.name, namePattern)) { 
            otherData.setValue("info:type", "data");
            otherData.setValue("info:name", par.name);                
            dataAtts.add(par.name);

            otherData.setValue("info:datatype" , par.dataType);
            otherData.setValue("info:description", par.description);
            // Boolean flags are written as the strings true and false.
            otherData.setValue("info:required",  "" + ((par.required) ? "true" : "false"));
            otherData.setValue("info:iskey",  "" + par.key);
            otherData.setValue("info:isreadonly",  "" + par.readOnly);
            otherData.setValue("info:normalized",  "" + par.normalized);

            otherData.setValue("info:isnullable",  "" + par.nullable);
            otherData.setValue("info:properties", par.properties);
            otherData.setValue("info:columnsize",  par.columnSize);
            otherData.setValue("info:precision",  par.precision);
            otherData.setValue("info:other", par.other);
            otherData.setValue("info:alias", par.alias);
            otherData.setValue("info:scale", par.scale);
            otherData.setValue("info:references", par.references);
            otherData.setValue("info:relationships", par.relationships);

            if (par.values != null && par.values.size() > 0)
               otherData.setValues("info:value", par.values);
            // info:default is set on every row, to null when there is no default, just as every
            // other field is set for each row.
            if (par.defaultValue != null)
              otherData.setValue("info:default", par.defaultValue);
            else 
              otherData.setValue("info:default", (String)null);

            Enumeration enu = par.extraAttrs.keys();
            while (enu.hasMoreElements()) {
                String key = (String) enu.nextElement();
                String value = (String)par.extraAttrs.get(key);
                otherData.setValue("other:" + key, value);
            }
            reqContext.writeItem(otherData);
          }
        }  
      }


      // Inputs are written in summary and input modes; a name already written as a data attribute
      // is skipped.
      if((mode==TYPE_SUMMARY || mode==TYPE_INPUT)) {
        for(int i=0; i < this.inputs.size(); i++) {
          otherData.removeAttributes("*");
          par = (ParamDef) this.inputs.elementAt(i);

          if (RsbUtils.matchesPattern(par.name, namePattern) && !dataAtts.contains(par.name)) {

            otherData.setValue("info:type", "input");
            otherData.setValue("info:name" , par.name);
            otherData.setValue("info:datatype" , par.dataType);
            otherData.setValue("info:description" , par.description);
            otherData.setValue("info:required", ""  + ((par.required) ? "true" : "false"));
            otherData.setValue("info:group" , "" + par.group);
            otherData.setValue("info:source" , par.source);
            otherData.setValue("info:style", par.style);
            otherData.setValue("info:other", par.other);
            otherData.setValue("info:alias", par.alias);

            if (par.values != null && par.values.size() > 0)
               otherData.setValues("info:value", par.values);

            if (par.defaultValue != null)
              otherData.setValue("info:default", par.defaultValue);
            else 
              otherData.setValue("info:default", (String)null);


            Enumeration enu = par.extraAttrs.keys();
            while (enu.hasMoreElements()) {
                String key = (String) enu.nextElement();
                String value = (String) par.extraAttrs.get(key);
                otherData.setValue("other:" + key, value);
            }           



            reqContext.writeItem(otherData);
          }
        }
      }


      // Namespace and output rows appear only when there are no data attributes.
      if(this.attributes.size() == 0) {
        if((mode==TYPE_SUMMARY || mode == TYPE_NAMESPACE)) {
          for(int i=0; i < this.namespacePrefixes.size(); i++) {
            otherData.removeAttributes("*");
            String prefix = (String)this.namespacePrefixes.elementAt(i);
            String ns = (String)this.namespaceUris.elementAt(i);
            otherData.setValue("info:prefix", prefix);
            otherData.setValue("info:namespace", ns);
            otherData.setValue("info:type", "namespace");
            reqContext.writeItem(otherData);          
          }

        }


        if((mode==TYPE_SUMMARY || mode == TYPE_OUTPUT)) {
          for(int i=0; i < this.outputs.size(); i++) {          
            int last = 0;
            otherData.removeAttributes("*");
            par = (ParamDef) this.outputs.elementAt(i);            

            if (RsbUtils.matchesPattern(par.name, namePattern)) {

              // Example: ns1:city gives prefix ns1 and name city; a plain city takes the first
              // declared prefix, if any, and is written as ns1:city.
              String prefix = "";
              String name = par.name;
              if((last = name.indexOf(':')) != -1) {
                prefix = name.substring(0, last);
                name = name.substring(last+1);
              }
              else if(namespacePrefixes.size() > 0) {
                prefix = (String)namespacePrefixes.elementAt(0);
              }

              otherData.setValue("info:type", "output");
              otherData.setValue("info:name", (prefix.length() == 0 ? "" : prefix + ":") + name);
              otherData.setValue("info:datatype" , par.dataType);
              otherData.setValue("info:description" , par.description);
              otherData.setValue("info:columnsize",  par.columnSize);
              otherData.setValue("info:precision", par.precision);
              otherData.setValue("info:other", par.other);           
              otherData.setValue("info:alias", par.alias);           

              //include the namespace here
              if(!RsbUtils.isNullOrEmpty(prefix)) {
                int lastmNs =0;
                for(lastmNs=0; lastmNs < namespacePrefixes.size(); lastmNs++) {
                  if(prefix.equals((String)namespacePrefixes.elementAt(lastmNs))) {
                    otherData.setValue("info:ns", (String)namespaceUris.elementAt(lastmNs));
                    break;
                  }
                }
                // The loop reaching the end without a break means no declared prefix matched.
                if(lastmNs == namespacePrefixes.size()) {
                  otherData.setValue("info:ns", "http://www.acme.example/ns?RsbOps/v2/anonymous/");
                }
              }

              Enumeration enu = par.extraAttrs.keys();
              while (enu.hasMoreElements()) {
                  String key = (String) enu.nextElement();
                  String value = (String) par.extraAttrs.get(key);
                  otherData.setValue("other:" + key, value);
              }           

              reqContext.writeItem(otherData);
            }
          }      

        }
      }
    }
  }

  //builds the gadget module xml
  private String buildGadgetXml() {

    String gadgetHeight = "600";
    String gadgetWidth = "800";
    String authorName = "Acme Gadget Generator";
    String authorEmail = "info@acme.example";    
    String scrolling = "true";
    String iconUrl = "http://acme.example/favicon.ico";
    String linkUrl = "http://www.acme.example";    
    String xml= "";
    String server = RsbUtils.getBaseUrl();
    String link = server + "?@igoogle";

    xml+= "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
    xml+= "\n\t<Module>";
    xml+= "\n\t\t<ModulePrefs title=\"" + this.title + "\"";
    xml+= "\n\t\t\t title_url=\"" + linkUrl + "\"";
    xml+= "\n\t\t\t height=\"" + gadgetHeight + "\"";
    xml+= "\n\t\t\t width=\"" + gadgetWidth  + "\"";;
    xml+= "\n\t\t\t author=\"" + authorName + "\"";
    xml+= "\n\t\t\t author_email=\"" + authorEmail + "\"";
    xml+= "\n\t\t\t scrolling=\"" + scrolling + "\">";
    xml+= "\n\t\t\t<Icon>" + iconUrl + "</Icon>";
    xml+= "\n\t\t</ModulePrefs>";

    for(int i=0; i < this.inputs.size(); i++) {
      ParamDef par = (ParamDef) this.inputs.elementAt(i);    

      String defaultVal = (String) null;
      String type = "string";
      String req = "false";
      String values = "";

      if(par.required) {
        req = "true";
      }

      if(par.values != null && par.values.size() > 0) {
        for(int x=0; x < par.values.size(); x++) {
          values+= "\n\t\t\t<EnumValue value=\"" + (String)par.values.elementAt(x) +"\"/>";
        }
        type = "enum";
      }
      xml+= "\n\t\t<UserPref name=\"" + par.name + "\" display_name=\"" + par.description + "\"";
      xml+= " datatype=\"" + type + "\"";
      xml+= " default_value=\"" + par.defaultValue + "\"";      
      xml+= " required=\"" + req; 
      // The closing form depends on whether EnumValue children were built: with values the element
      // gets a separate end tag.
      if (values.length() > 0) {        
        xml+=  "\">";
        xml+= values;
        xml+= "\n\t\t</UserPref>";
      }
      else
       xml+= "\"/>";
    }
    xml+= "\n\t\t<Content preferred_width=\""+ gadgetWidth+ "\" preferred_height=\""+ gadgetHeight +"\"";
    xml+=  " type=\"url\" href=\"" + link + "\"/>";
    xml+= "\n\t</Module>";
    return xml;
  }


  /////////////

  @Override
  public void onStartTag(String tagName) {                
  }
  @Override
  public void onEndTag(String tagName) {                
  }     

  @Override
  public void onElement(String nameSpace, String tagName, String value, boolean rightAbout) {
                                                  
    OperationNode node = parser.currentNode; 

    if(tagName.equals("info")) {      
      for(int n = 0; n < node.attributes.size(); n++) {
        XmlNode2 node2 = (XmlNode2)node.attributes.elementAt(n);        
        String nm1 = node2.getLocalName().toLowerCase();        
        String val1 = node2.getValue();

        // Attribute names are lower-cased and mostly matched by prefix, so description, desc and
        // any name starting with desc all set description.
        if(nm1.startsWith("desc"))
          description = val1;

        else if(nm1.startsWith("url"))
          url = val1;

        else if(nm1.startsWith("title"))
          title = val1;

        else if(nm1.startsWith("style"))
          this.style = val1;                                    

        else if(nm1.equals("link"))
          link = val1;            

        else if(nm1.equalsIgnoreCase("strict")) {
          this.strict = val1.toLowerCase().equals("true");
        }

        else if(nm1.equalsIgnoreCase("treatas")) {
          this.treatAs = val1;
        }

        else if(nm1.equalsIgnoreCase("keywords"))
          keywords = val1;                

        else if(nm1.startsWith("prop")) {
          properties = val1;                
        }
        else if(nm1.equalsIgnoreCase("validate"))
          validate = val1.toLowerCase().equals("true") ? 1 : 0;

        else if(nm1.equalsIgnoreCase("compileoptions"))
          compileOptions = parseCompileOptions(val1);

        else if(nm1.equalsIgnoreCase("connection")) {
          connection = val1;
        }
        
        else if(nm1.equalsIgnoreCase("restrictuser")) {
          restrictUser = val1;
        }

        else if(nm1.equalsIgnoreCase("restrictrole")) {
          restrictRole = val1;
        }

        else if(node2.getPrefix().equals("other")) {          
          otherParams.put(nm1,val1);
        }
      }
    } 
    else if(tagName.equals("input")) {

      ParamDef inputParam = new ParamDef();

      for(int n = 0; n < node.attributes.size(); n++) {
        XmlNode2 node2 = (XmlNode2)node.attributes.elementAt(n);        
        String nm1 = node2.getLocalName().toLowerCase();        
        String val1 = node2.getValue();

        // Unlike the info tag, input, attr and output check the other prefix first, so other:name
        // goes to extraAttrs and does not set the name.
        if (node2.getPrefix().toLowerCase().equals("other")) {          
          inputParam.extraAttrs.put(nm1, val1);
        }
        else if(nm1.startsWith("desc")) 
          inputParam.description = val1;       
        else if(nm1.startsWith("nam")) 
          inputParam.name = val1;
        else if(nm1.startsWith("req")) 
          inputParam.required = val1.toLowerCase().equals("true");
        else if(nm1.startsWith("def")) 
          inputParam.defaultValue = val1;
        else if(nm1.startsWith("type")) 
          inputParam.dataType = val1;
        else if(nm1.startsWith("value")) {
          inputParam.values = RsbUtils.split(val1, ",");
          for ( int i=0; i<inputParam.values.size();i++){
            String tempString=(String)inputParam.values.elementAt(i);
            inputParam.values.setElementAt(tempString.trim(),i);
          }          
        }
        else if(nm1.startsWith("style")) { 
          inputParam.style = val1;
        }
        else if(nm1.equals("source") || nm1.equals("src")) {
          inputParam.source = val1;
          AttrDef ad = RsbUtils.parseAttribute(inputParam.source);
          if (ad != null && !ad.isCollection && !ad.isHidden)
            inputParam.source = ad.name;
          else
            inputParam.source = null;
       }
       else if(nm1.equals("group"))  
         inputParam.group = val1;          
       else if(nm1.startsWith("key")) 
         inputParam.key = val1.toLowerCase().equals("true");

       else if(nm1.startsWith("prop")) 
         inputParam.properties = val1;

       else if(nm1.startsWith("other"))
         inputParam.other = val1;           

       else if(nm1.startsWith("alias"))
         inputParam.alias = val1;           
       else if(nm1.startsWith("validate"))
          inputParam.validate = (val1.toLowerCase().equals("true")) ? 1 : 0;        

      }             
      this.inputs.addElement(inputParam);

    } 

    else if(tagName.equals("attr")) {

      ParamDef attrParam = new ParamDef();
      // Records that isnullable has already been seen, so a later key attribute does not overwrite
      // it.
      boolean isNull=false;

      for(int n = 0; n < node.attributes.size(); n++) {
        XmlNode2 node2 = (XmlNode2)node.attributes.elementAt(n);        
        String nm1 = node2.getLocalName().toLowerCase();        
        String dType = node2.getPrefix().toLowerCase();
        String val1 = node2.getValue();

        if (dType.equals("other")) {          
          attrParam.extraAttrs.put(nm1, val1);          
        }
        else if(nm1.startsWith("desc")) 
          attrParam.description = val1;       
        else if(nm1.startsWith("nam")) 
          attrParam.name = val1;       

        else if(nm1.startsWith("style")) { 
          attrParam.style = val1;
        }

        else if(nm1.startsWith("req")) 
          attrParam.required = val1.toLowerCase().equals("true");

        else if(nm1.startsWith("def")) 
          attrParam.defaultValue = val1;

        else if(nm1.startsWith("type")) 
          attrParam.dataType = val1;        

        else if(nm1.startsWith("value")) {
          attrParam.values = RsbUtils.split(val1, ",");
          for ( int i=0; i<attrParam.values.size();i++){
            String tempString=(String)attrParam.values.elementAt(i);
            attrParam.values.setElementAt(tempString.trim(),i);
          }          
        }         
        else if(nm1.startsWith("key")) {
          // Example: key=true alone gives nullable false; isnullable=true before key keeps
          // nullable true; isnullable after key overwrites it either way, so an explicit
          // isnullable always wins.
          attrParam.key = val1.toLowerCase().equals("true");
          //keys are not nullable unless isnullable was given explicitly
          if (!isNull)
          {
             if (attrParam.key)
               attrParam.nullable = false;
             else
               attrParam.nullable = true;
          }
        }
        else if(nm1.startsWith("readonly")) 
          attrParam.readOnly = val1.toLowerCase().equals("true");

        else if(nm1.startsWith("normalized")) 
          attrParam.normalized = val1.toLowerCase().equals("true");

        else if(nm1.startsWith("isnullable")) {
           attrParam.nullable = val1.toLowerCase().equals("true");
           isNull = true;
        }
        else if(nm1.startsWith("prop")) 
          attrParam.properties = val1;
        else if(nm1.equalsIgnoreCase("columnsize")) 
         attrParam.columnSize = val1;
        else if(nm1.equalsIgnoreCase("precision")) 
          attrParam.precision = val1;
        else if(nm1.equalsIgnoreCase("decimaldigits") ||
           nm1.equalsIgnoreCase("numericscale") ||
           nm1.equalsIgnoreCase("scale")) 
          attrParam.scale = val1;

        else if(nm1.startsWith("other"))
          attrParam.other = val1;
        else if(nm1.startsWith("alias"))
          attrParam.alias = val1;
        else if(nm1.startsWith("reference"))
          attrParam.references = val1;
        else if(nm1.startsWith("validate"))
          attrParam.validate = (val1.toLowerCase().equals("true")) ? 1 : 0;        
        else if(nm1.startsWith("relationships"))
          attrParam.relationships = val1;

      }             
      this.attributes.addElement(attrParam);
    } 
    else if(tagName.equals("ns")) {

      NamespaceDef nsd = new NamespaceDef();

      for(int n = 0; n < node.attributes.size(); n++) {
        XmlNode2 node2 = (XmlNode2)node.attributes.elementAt(n);        
        String nm1 = node2.getLocalName().toLowerCase();        
        String val1 = node2.getValue();            

        if(nm1.startsWith("pref")) 
          nsd.prefix = val1;       
        else if(nm1.startsWith("name")) 
          nsd.uri = val1;
      }             
      nsd.register(nsd.prefix, nsd.uri);

      // Only namespaces with a prefix are recorded, and prefix and URI are appended together to
      // keep the vectors aligned; a missing name attribute leaves a null URI.
      if(nsd.prefix != null) {
        this.namespacePrefixes.addElement(nsd.prefix);
        this.namespaceUris.addElement(nsd.uri);       
      }                  

    } else if(tagName.equals("output")) {
      ParamDef outputParam = new ParamDef();
      for(int n = 0; n < node.attributes.size(); n++) {        
        XmlNode2 node2 = (XmlNode2)node.attributes.elementAt(n);        
        String nm1 = node2.getLocalName().toLowerCase();        
        String dtType = node2.getPrefix().toLowerCase();
        String val1 = node2.getValue();

        if (dtType.equals("other")) {          
          outputParam.extraAttrs.put(nm1, val1);
        }


        else if(nm1.startsWith("desc")) 
          outputParam.description = val1;       
        else if(nm1.equals("name")) 
          outputParam.name = val1;
        else if(nm1.startsWith("type")) 
          outputParam.dataType = val1;        
        else if(nm1.equals("group")) 
          outputParam.group = val1;          
        else if(nm1.equalsIgnoreCase("columnsize")) 
          outputParam.columnSize = val1;
        else if(nm1.equalsIgnoreCase("precision")) 
          outputParam.precision = val1;
        else if(nm1.startsWith("other"))
          outputParam.other = val1;           
        else if(nm1.startsWith("alias"))
          outputParam.alias = val1;           



      }                
      this.outputs.addElement(outputParam);                    
    } 

  }

  /**
   * These remaining callbacks do nothing, so text, CDATA, comments and parse errors are ignored
   * and everything must come from element attributes.
   */
  @Override
  public void onText(String value) {
  }

  @Override
  public void onError(int code, String value) {
  }

  @Override
  public void onList(String tagName, String [] value) {
  }

  @Override
  public void onComment(String value) {
  }

  @Override
  public void onCdata(String value) {   
  }

  @Override
  public void onProcessingInstruction(String value) {
  } 

  @Override
  public void onEntity(String name, String value) {
  }

  @Override
  public void onEmptyElement(String namespace, String name, String urn, boolean historyEdit) {
  }

  @Override
  public void onAttributeValue(String namespace, String value) {
  }

  ///////

  private String formatParam(ParamDef pd){  
    // Example: city with description Town, values a and b and default a gives " city : Town", "  :
    // Allowed Values : a, b" and "  :  Default : a".
    String tempo = "";
    tempo += " " + label(pd.name) + pd.description + "\n";
    if(pd.values !=null && pd.values.size() > 0){
    tempo += " " + label("") + " Allowed Values : ";
      for (int i=0; i<pd.values.size();i++){
        if(i!=0)
          tempo += ", ";
          tempo += (String) pd.values.elementAt(i);
        }
        tempo += "\n";
    }
    if(pd.defaultValue !=null)
      tempo += " " + label("") + " Default : " + pd.defaultValue + "\n";           
    return tempo;
  }

  private String label(String whatUWant){
    // label("") yields only the separator, which formatParam uses to indent continuation lines.
    return whatUWant + " : ";
  }

  /**
   * Empty until buildInfoItem runs with at least one declared namespace; then it holds the first
   * prefix.
   */
  public String getDefaultPrefix() {
    return this.defaultPrefix;
  }
  public String getDescription() {
    return description;
  }

  /**
   * Returns the field itself, so changes through the result change this description.
   */
  public Vector getInputs() {
    return inputs;
  }  

  public Vector getNamespaceUris() {
    return namespaceUris;
  }


  public Vector getOutputs() {
    return outputs;
  }

  public Vector getNamespacePrefixes() {
    return namespacePrefixes;
  }

  /**
   * Example: sources a, empty and b give " a b" with a leading space; null and empty sources are
   * skipped.
   */
  public String getInputSources() {
    String tempOut  = "";
    for(int i=0; i < this.inputs.size(); i++) {
      String source = ((ParamDef)getInputs().get(i)).source;

      if (source != null && !source.equals("")) {
        tempOut += " " + source;
      }
    }
    return tempOut;
  }  

  //builds the input item for a data table operation from the request
  public ItemData buildInputItem(ItemData httpParams, RequestContext oppy) throws ConfigException {

    ItemData httpContext = oppy.getContextItem();
    ItemData httpPostData = oppy.getItem("_postdata");
    // Case-insensitive so posted field names match definitions regardless of case.
    httpPostData.setCaseInsensitive(true);

    ItemData pathInfoParts = new ItemData("pathinfo_item");
    // parsePath fills pathInfoParts from odata:path; when it returns true the response is flagged
    // FormatAsEntry.
    if (RsbUtils.parsePath(httpContext.getValue("odata:path", false), pathInfoParts))
      RsbUtils.setOption("FormatAsEntry", oppy.request);

    boolean isJson = false;
    // The body is the first present of odata:postdata, atom:postdata and json:postdata; only the
    // last is parsed as JSON.
    String bodyData = httpContext.getValue("odata:postdata", false);
    if (bodyData == null)
      bodyData = httpContext.getValue("atom:postdata", false);
    if (bodyData == null)
    {
      bodyData = httpContext.getValue("json:postdata", false);
      isJson = bodyData != null;
    }

    if (bodyData != null)
    {
      RsbUtils.parsePostData(oppy, httpPostData, bodyData, isJson);
      RsbUtils.normalizeItem(httpPostData);
      RsbUtils.setOption("FormatAsEntry", oppy.request);
    }


    ItemData infoInputData = new ItemData("info_item");
    ParamDef par;

    Vector keyNames = new Vector();
    //cycle through each attribute tag that is defined in the _info facet 
    for(int i=0; i < this.attributes.size(); i++) {
      String val = null;
      par = (ParamDef) this.attributes.elementAt(i);

      // Spaces are removed before parsing, so "first name" is parsed as firstname while par.name
      // keeps the space.
      AttrDef ad = RsbUtils.parseAttribute(par.name.replace(" ", ""));
      if (ad == null)
        throw new ConfigException(serviceName, "Info could not be processed. " + "" +
        "An invalid attribute name '" + par.name + "' was used.");

      //if this is a key, save key name so that path can be checked later      
      if (par.key)
        keyNames.add(ad.name);

      //only collection attributes are allowed besides the standard ones
      if (ad.isCollection || ad.isHidden)
      {        
        // A hidden attribute that is not a collection is rejected; collections are read in full
        // under their altName.
        if (!ad.isCollection)
          throw new ConfigException(serviceName, "Info could not be processed. " + 
           "An invalid attribute name '" + par.name + "' was used.");

        Vector inputValues = httpParams.getValues(ad.altName, true );
        if (inputValues != null)
        {
            //verify if value (s) is in the eligible list of values.
            for (int x=0; x<inputValues.size(); x++) {
               // The eligibility loop builds valueList only up to the match, so the full list
               // appears only when nothing matched: values a, b, c with input d end with x2 == 3
               // and the message lists a, b, c.
               val = (String) inputValues.get(x);
               if (par.values != null && par.values.size() > 0) {
                   int x2=0;
                   String valueList="";
                   for (x2=0; x2<par.values.size(); x2++) {
                    if (x2!=0)
                      valueList+=", ";
                    valueList+=(String)par.values.elementAt(x2);
                    if (val.equals((String)par.values.elementAt(x2))) break;
                   }
                   if (x2 == par.values.size())
                     throw new ConfigException(serviceName, "The " + "operation "+getDisplayName()+" expects one of the following as a value for the attribute '" + par.name + "'." +
                     " The eligible values are: " + valueList);
               }
               //Reject values that contain script or iframe tags.
               if ((resolveValidate(this.validate) || resolveValidate(par.validate)) && !isSafeValue(val))
                throw ErrorFactory.create(serviceName, "Invalid input for attribute {0} to operation {1}.",
                  new Object[] { par.name, getDisplayName()});
            }
        }
        infoInputData.setValues(ad.altName, inputValues);

        continue;
      }

      // Lookup order: the posted body by alias (or by name when there is no alias), then by parsed
      // name, then by altName; the query parameters are tried only after all three miss.
      val = httpPostData.getValue(RsbUtils.isNullOrEmpty(par.alias) ? par.name : par.alias, false);
      if (val == null)
        val = httpPostData.getValue(ad.name, false);
      if (val == null)
        val = httpPostData.getValue(ad.altName, false);

      //values set in the path info are exposed as odatapath:<name>
      if (pathInfoParts.getFirst(ad.name) != null)
      {
        httpContext.putValue("odatapath:" + ad.name, pathInfoParts.getFirst(ad.name)) ; 
      }

      //more than one value for this attribute is an error
      int mCount = httpParams.getValueCount(ad.name, true);
      if (mCount > 1)
      {
         throw new ConfigException(serviceName, "The " +
             "data table " + getDisplayName() + " expects a single value for the attribute '" +  par.name + "'. " +
             "More than one value was provided.");
      }

      if(val == null) {
        val = httpParams.getFirst(ad.name);
      }    
      if(val == null) {
        val = httpParams.getFirst(ad.altName);
      }

      //check to make sure the value is an eligible value if values are supplied
      if(val != null) {
        if(par.values !=null && par.values.size() > 0){
          int x=0;
          String valueList="";
          for (x=0; x<par.values.size(); x++) {
            if (x!=0)
              valueList+=", ";
            valueList+=(String)par.values.elementAt(x);
            if (val.equals((String)par.values.elementAt(x))) break;
          }
          if (x == par.values.size())
            throw new ConfigException(serviceName, "The " + "data table "+getDisplayName()+" expects one of the following as a value for the attribute '" + par.name + "'." +
            " The eligible values are: " + valueList);

        }
        //Reject values that contain script or iframe tags.
        if ((resolveValidate(this.validate) || resolveValidate(par.validate)) && !isSafeValue(val))
          throw ErrorFactory.create(serviceName, "Invalid input for attribute {0} to operation {1}.",
            new Object[] { par.name, getDisplayName()});
      }

      // Stored under the parsed name, possibly with a null value.
      infoInputData.putValue(ad.name, val);      
    }

    //a single key may be provided as the default value of the path info
    if (keyNames.size() == 1 && infoInputData.getFirst((String)keyNames.elementAt(0)) == null)
    {
      // Applies only when there is exactly one key and no value was found for it; the path value
      // stored under _defaultVALUE is exposed as odatapath:<key>.
      if (pathInfoParts.getValue("_defaultVALUE", false) != null)
         httpContext.putValue("odatapath:" + keyNames.elementAt(0), pathInfoParts.getValue("_defaultVALUE", false)); 
    }

    //fill the values of the info:input parameters
    fillInputs(oppy, infoInputData, httpParams, null);

    //// add paging info to context
    if(oppy.hasFlag(8)) {    
      // Paging values are copied only when flag 8 is set and the attribute loop did not already
      // provide them.
      String nextKey = "rows@next";
      String next = httpParams.getValue(nextKey, true);

      if (next != null && infoInputData.getValue(nextKey, false) == null)
        infoInputData.putValue(nextKey, next);

      String iterKey = "iterator@key";
      String iter = httpParams.getValue(iterKey, true);
      if (iter != null && infoInputData.getValue(iterKey, false) == null)
        infoInputData.putValue(iterKey, iter);
    }
    //// 

    httpContext.putValue("_opname", this.getDisplayName());    
    // The display name is the key here and also the _opname value above.
    oppy.state.operations.put(this.getDisplayName(), this);
    if(this.title.length() > 0) {
      httpContext.setValue("rss:title", title);    
    } else {
      httpContext.setValue("rss:title", getDisplayName());
    }                

    httpContext.setValue("rss:description", description);    
    // A link already on the context is kept; otherwise the info link wins over the base URL with
    // @html.
    if(httpContext.getCount("rss:link") == 0) {
      if(this.link.length() > 0) {
        httpContext.setValue("rss:link", this.link);
      } 
      else {
        String tLink = RsbUtils.getBaseUrl() + "?@html";
        if(tLink.length() > 0)
          httpContext.setValue("rss:link", tLink);
      }
    }

    return infoInputData;
  }

  //called from buildInputItem and buildInfoItem
  private void fillInputs(RequestContext oppy, ItemData infoInputData, 
      ItemData httpParams, String ds) throws ConfigException
  {      
     ParamDef inputParam;
     for(int i=0; i < this.inputs.size(); i++) {
      String val = null;
      inputParam = (ParamDef) this.inputs.elementAt(i);

      AttrDef ad = RsbUtils.parseAttribute(inputParam.name.replace(" ", ""));

      if(ad==null) {
        String msg1 = "The inputs could not be processed. An invalid attribute name '{0}' was used.";
        throw ErrorFactory.create(serviceName, msg1, new Object[]{inputParam.name} );
      }

      //collection: all values of the attribute are taken over
      if (ad.isCollection) {
        Vector inputValues = httpParams.getValues(ad.altName, true);
        // A required collection needs at least one value; null and empty both count as missing.
        if (inputParam.required && (inputValues == null || inputValues.size() == 0))
          throw ErrorFactory.create(serviceName, "The attribute {0} is required by {1}.",
              new Object[] { inputParam.name, this.getDisplayName()});
        if (inputValues != null) {
          for (int x=0; x<inputValues.size(); x++) {
            val = (String) inputValues.get(x);
            if (inputParam.values != null && inputParam.values.size() > 0) {
              int x2=0;
              String valueList="";
              for (x2=0; x2<inputParam.values.size(); x2++) {
                if (x2!=0)
                  valueList+=", ";
                valueList+=(String)inputParam.values.elementAt(x2);
                if (val.equals((String)inputParam.values.elementAt(x2))) break;
              }
              if (x2 == inputParam.values.size()) {
                throw ErrorFactory.create(serviceName, "The operation {0} expects one of the following as a value for the attribute {1}. "
                     + "The eligible values are: {2}.", new Object[]{this.getDisplayName(), inputParam.name, valueList});
              }
            }
            //Reject values that contain script or iframe tags.
            if ((resolveValidate(this.validate) || resolveValidate(inputParam.validate)) && !isSafeValue(val))
              throw ErrorFactory.create(serviceName, "Invalid input for attribute {0} to operation {1}.",
                new Object[] { inputParam.name, getDisplayName()});
          }
        }
        infoInputData.setValues(ad.altName, inputValues);
        continue;
      }

      //pattern: every matching attribute is taken over with its values
      if (ad.isHidden) {
        Vector matchingNames = httpParams.getMatchingNames(inputParam.name, true);
        if (inputParam.required && matchingNames.size() == 0)
          throw ErrorFactory.create(serviceName, "At least one attribute matching {0} is required to call the operation {1}.",
              new Object[] { inputParam.name, this.getDisplayName()});
        for (int x=0; x<matchingNames.size(); x++) {
          String matchName = (String) matchingNames.elementAt(x);
          Vector inputValues = httpParams.getValues(matchName, true);
          if (inputValues != null) {
            for (int x2=0; x2<inputValues.size(); x2++) {
              val = (String) inputValues.get(x2);
              if (inputParam.values != null && inputParam.values.size() > 0) {
                int x3=0;
                String valueList="";
                for (x3=0; x3<inputParam.values.size(); x3++) {
                  // Here eligible values are joined with newlines rather than commas.
                  valueList+=(String)inputParam.values.elementAt(x3) + "\n";
                  if (val.equals((String)inputParam.values.elementAt(x3))) break;
                }
                if (x3 == inputParam.values.size()) {
                  throw ErrorFactory.create(serviceName, "The operation {0} expects one of the following as a value for the attribute {1}. "
                       + "The eligible values are: {2}.", new Object[]{this.getDisplayName(), inputParam.name, valueList});
                }
              }
              //Reject values that contain script or iframe tags.
              if ((resolveValidate(this.validate) || resolveValidate(inputParam.validate)) && !isSafeValue(val))
                throw ErrorFactory.create(serviceName, "Invalid input for attribute {0} to operation {1}.",
                  new Object[] { matchName, getDisplayName()});
            }
          }
          infoInputData.setValues(matchName, inputValues);
        }
        continue;
      }

      //true while no value has been found
      boolean firstValue = true;

      if (val == null) {
        // Exactly one value is used; zero falls through to source and default, and more than one
        // is an error.
        int varCount = httpParams.getValueCount(ad.altName, true);
        if (varCount == 1)
        {
            val = httpParams.getFirst(ad.altName);

            if (inputParam.values !=null && inputParam.values.size() > 0){
              //we need to perform a check against the eligible values
              int x=0;
              String valueList="";
              for (x=0; x<inputParam.values.size(); x++) {
                if (x!=0)
                  valueList+=", ";
                valueList+=(String)inputParam.values.elementAt(x);
                if (val.equals((String)inputParam.values.elementAt(x))) break;
              }
              if (x == inputParam.values.size()) {
                throw ErrorFactory.create(serviceName, "The operation {0} expects one of the following as a value for the attribute {1}'. "
                     + "The eligible values are: {2}.", new Object[]{this.getDisplayName(), inputParam.name, valueList});
              }
            }
            firstValue = false;
            //Reject values that contain script or iframe tags.
            if ((resolveValidate(this.validate) || resolveValidate(inputParam.validate)) && !isSafeValue(val))
              throw ErrorFactory.create(serviceName, "Invalid input for attribute {0} to operation {1}.",
                new Object[] { inputParam.name, getDisplayName()});
        }
        else if (varCount > 1)
           throw ErrorFactory.create(serviceName, "The operation {0} expects a single value for the attribute {1}. "
                     + "More than one value was provided.", new Object[]{this.getDisplayName(), inputParam.name});
      }
        
      // The source lookup runs only when the request gave no value, the input has a source and ds
      // is set; buildInputItem passes null, so only buildInfoItem uses sources.
      if(firstValue && !RsbUtils.isNullOrEmpty(inputParam.source)) {                        

             if(val == null && ds!=null) {
               ValueResolver dRes = new ValueResolver(ds);
               String strVal = dRes.resolve(inputParam.source);
               if (strVal != null) {
                 val = strVal;
                 firstValue = false;
               }
             }
          }

          //fall back to the default value
          if(firstValue && inputParam.defaultValue != null) {
            val = inputParam.defaultValue;
            firstValue = false;
          }

          // Example: a required input with no request value, no resolved source and no default
          // reaches here with firstValue still true and fails.
          if(inputParam.required && firstValue) {
            throw ErrorFactory.create(serviceName, "The attribute {0} is required by {1}.",
                new Object[] { inputParam.name, this.getDisplayName()});                  
          }
          // Inputs without any value are left out of the item rather than stored as null.
          if (!firstValue)
            infoInputData.putValue(ad.altName, val);
     }

  }   



  /**
   * Builds the input item for a non-table call: fillInputs runs with the request's data source.
   * The operation is then registered and the feed title, description, link and treatas are set on
   * the context item, and the first declared namespace is added to the output item as its default.
   */
  public ItemData buildInfoItem(ItemData httpParams, RequestContext oppy) throws ConfigException {

    ItemData httpContext = oppy.getOutputItem();
    ItemData httpInput = oppy.getContextItem();

    String ds = oppy.request.dataSource; 
    ItemData infoInputData = new ItemData("info_item");

    // ds may be null, in which case fillInputs does not consult sources.
    fillInputs(oppy, infoInputData, httpParams, ds);

    httpInput.putValue("_opname", this.getDisplayName());    
    oppy.state.operations.put(this.getDisplayName(), this);
    if(this.title.length() > 0) 
      httpInput.setValue("rss:title", title);    
    else
      httpInput.setValue("rss:title", getDisplayName());

    httpInput.setValue("rss:description", description);    
    if(httpInput.getCount("rss:link") == 0) {
      if(this.link.length() > 0) {
        httpInput.setValue("rss:link", this.link);
      } 
      else {        
        String tLink = RsbUtils.getBaseUrl() + "?@html";
        if(tLink.length() > 0)
          httpInput.setValue("rss:link", tLink);
      }
    }

    // treatas from the info tag never overwrites one already present.
    if(httpInput.getCount("rss:treatas") == 0) {
      if (this.treatAs !=null)
        httpInput.setValue("rss:treatas", this.treatAs);
    }

    //registers only the first namespace, if any, and makes it the default
    NamespaceDef defaultNs = new NamespaceDef();
    for(int x=0; x>=0 && x < this.namespacePrefixes.size(); x--)
    {        
      String prefix = (String)namespacePrefixes.elementAt(x);
      httpContext.addNamespace(prefix, (String) namespaceUris.elementAt(x));
      if (x==0) 
      {
        httpContext.setDefaultNamespace(prefix);
        this.defaultPrefix = prefix;
      }
    }
    return infoInputData;
  }


  /**
   * Writes this description as parallel info:* vectors that the ItemData constructor reads back
   * through loadItems. With no data attributes it writes namespaces, inputs and outputs; otherwise
   * it writes only the attributes, with fewer fields.
   */
  public void storeToItem(ItemData pd) {    

    pd.putValue("info:operation", operation);
    pd.putValue("info:operation@title", title);        
    pd.putValue("info:operation@description", description);      
    pd.putValue("info:operation@methods", methods);      

    if(this.attributes.size()==0) {

      Vector nsb = new Vector();        
      Vector nse = new Vector();                

      for(int n = 0; n < this.namespacePrefixes.size(); n++) {
        String nn = (String)this.namespacePrefixes.elementAt(n);
        String nx = (String)this.namespaceUris.elementAt(n);

        nsb.add(nn);
        nse.add(nx);
      }

      pd.setValues("info:prefix", nsb);
      pd.setValues("info:prefix@ns", nse);



      ParamDef pnb;                

      Vector inputParamName = new Vector();
      Vector inputParamDesc = new Vector();
      Vector inputParamDef = new Vector();

      Vector inputParamDefNull = new Vector();
      Vector inputParamSource = new Vector();
      Vector inputParamStyle = new Vector();

      Vector inputParamGroup = new Vector ();
      Vector inputParamDataType = new Vector ();
      Vector inputParamOther = new Vector();
      Vector inputParamAlias = new Vector();
      Vector inputParamKey = new Vector();
      Vector inputParamValue = new Vector();
      Vector inputParamRequired = new Vector();
      for(int n = 0; n < this.inputs.size(); n++) {

        String values="";
        pnb = (ParamDef) this.inputs.elementAt(n);

        inputParamName.add(pnb.name);
        inputParamDesc.add(pnb.description);
        // A null default is written as empty text plus nulldefault true, so loadItems restores
        // null rather than an empty default.
        if (pnb.defaultValue == null) {
          inputParamDef.add("");
          inputParamDefNull.add("true");
        }
        else {
          inputParamDef.add(pnb.defaultValue);
          inputParamDefNull.add("false");
        }

        inputParamSource.add(pnb.source);              
        inputParamStyle.add(pnb.style);
        inputParamGroup.add(pnb.group);        
        inputParamDataType.add(pnb.dataType); 
        inputParamOther.add(pnb.other); 
        inputParamAlias.add(pnb.alias); 
        inputParamKey.add(pnb.key  ? "true" : "false"); 
        // Values are joined with commas and no spaces; loadItems splits and trims them back into
        // the same list.
        if(pnb.values !=null && pnb.values.size() > 0){ 
          for (int i=0; i<pnb.values.size();i++){ 
            if(i!=0) 
              values+= ","; 
            values+= (String) pnb.values.elementAt(i); 
          } 
        } 

        inputParamValue.add(values); 
        inputParamRequired.add(pnb.required + "");
      }


      pd.setValues("info:input", inputParamName);
      pd.setValues("info:input@description", inputParamDesc);
      pd.setValues("info:input@default", inputParamDef);
      pd.setValues("info:input@nulldefault", inputParamDefNull);
      pd.setValues("info:input@source", inputParamSource);

      pd.setValues("info:input@style", inputParamStyle);
      pd.setValues("info:input@group", inputParamGroup);              
      pd.setValues("info:input@datatype", inputParamDataType);            
      pd.setValues("info:input@other", inputParamOther);            
      pd.setValues("info:input@alias", inputParamAlias);            
      pd.setValues("info:input@key", inputParamKey);
      pd.setValues("info:input@value", inputParamValue);

      pd.setValues("info:input@required", inputParamRequired);



      ParamDef pnb2;          

      Vector inputParamName2 = new Vector();
      Vector inputParamDesc2 = new Vector();

      Vector inputParamDataType2 = new Vector();
      Vector inputParamOther2 = new Vector();
      Vector inputParamAlias2 = new Vector();


      for(int n2 = 0; n2 < this.outputs.size(); n2++) {        

        pnb2 = (ParamDef) this.outputs.elementAt(n2);

        inputParamName2.add(pnb2.name);
        inputParamDesc2.add(pnb2.description);              
        inputParamDataType2.add(pnb2.dataType);  
        inputParamOther2.add(pnb2.other);
        inputParamAlias2.add(pnb2.alias);          
      }  


      pd.setValues("info:output", inputParamName2);
      pd.setValues("info:output@description", inputParamDesc2);            
      pd.setValues("info:output@datatype", inputParamDataType2);   
      pd.setValues("info:output@other", inputParamOther2);
      pd.setValues("info:output@alias", inputParamAlias2);
    } else {          

      ParamDef pnb;                

      Vector inputParamName = new Vector();
      Vector inputParamDesc = new Vector();
      Vector inputParamStyle = new Vector();

      Vector inputParamDataType = new Vector ();
      Vector inputParamOther = new Vector();
      Vector inputParamAlias = new Vector();
      Vector inputParamKey = new Vector();
      Vector inputParamValue = new Vector();
      Vector inputParamReadOnly = new Vector();

      for(int n = 0; n < this.attributes.size(); n++) {
        String values = "";

        pnb = (ParamDef) this.attributes.elementAt(n);

        inputParamName.add(pnb.name);
        inputParamDesc.add(pnb.description);
        inputParamStyle.add(pnb.style);
        inputParamDataType.add(pnb.dataType);
        inputParamOther.add(pnb.other);
        inputParamAlias.add(pnb.alias);
        inputParamKey.add(pnb.key  ? "true" : "false");
        inputParamReadOnly.add(pnb.readOnly ? "true" : "false");
        if(pnb.values !=null && pnb.values.size() > 0){ 
          for (int i=0; i<pnb.values.size();i++){ 
            if(i!=0) 
              values+= ","; 
            values+= (String) pnb.values.elementAt(i); 
          } 
        } 
        inputParamValue.add(values); 
      }


      pd.setValues("info:attr", inputParamName);
      pd.setValues("info:attr@description", inputParamDesc);            
      pd.setValues("info:attr@style", inputParamStyle);    
      pd.setValues("info:attr@datatype", inputParamDataType);
      pd.setValues("info:attr@other", inputParamOther);            
      pd.setValues("info:attr@alias", inputParamAlias);                 
      pd.setValues("info:attr@key", inputParamKey);                 
      pd.setValues("info:attr@readonly", inputParamReadOnly);                 
    }              
  }    


  /**
   * Serializes the description as an info element with title, methods and description attributes;
   * its children are ns, input and output elements, or only attr elements when attributes exist.
   */
  public String toInfoXml() {
    String tmpXML = "";
    ParamDef inputParam;

    tmpXML="<info xmlns:rsb=\"http://www.acme.example/ns?RsbOps/v2/\" " +
      "xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" ";
    tmpXML+="title=\"" + title + "\"";      
    tmpXML+=" methods=\""+ methods +"\"";
    tmpXML+=" description=\"" + this.getDescription() + "\">\n";

    if(this.attributes.size()==0) {
      //output the namespace tags

      for(int i=0; i < this.namespacePrefixes.size(); i++) {
        String prefPart = (String) namespacePrefixes.elementAt(i);
        String namePart = (String) namespaceUris.elementAt(i);
        tmpXML+= "<ns prefix=\"" + prefPart + "\" name=\"" + namePart + "\"/>\n";
      }

      for(int i=0; i < this.inputs.size(); i++) {
        inputParam = (ParamDef) this.inputs.elementAt(i);       
        tmpXML+= "<input name=\"" + inputParam.name + "\" ";

        tmpXML+= "description=\"" + RsbUtils.escapeXml(inputParam.description) + "\" ";

        // Empty defaults are omitted here, whereas toScript writes any non-null default.
        if (!RsbUtils.isNullOrEmpty(inputParam.defaultValue)) {
         tmpXML+= "default=\"" + RsbUtils.escapeXml(inputParam.defaultValue) + "\" ";
        }

        if (!RsbUtils.isNullOrEmpty(inputParam.source))
          tmpXML+= "source=\"" + inputParam.source + "\" ";

        if (!RsbUtils.isNullOrEmpty(inputParam.style))
          tmpXML+= "style=\"" + inputParam.style + "\" ";

        if (!RsbUtils.isNullOrEmpty(inputParam.group))
          tmpXML+= "group=\"" + inputParam.group + "\" ";

        if (!RsbUtils.isNullOrEmpty(inputParam.dataType))
          tmpXML+= "xs:type=\"" + inputParam.dataType + "\" ";
        
        if (!RsbUtils.isNullOrEmpty(inputParam.other))
          tmpXML+= "other=\"" + inputParam.other + "\" ";

        if (!RsbUtils.isNullOrEmpty(inputParam.alias))
          tmpXML+= "alias=\"" + inputParam.alias + "\" ";
        
        if (inputParam.key)
          tmpXML+= "key=\"true\" ";

        if (inputParam.values != null && inputParam.values.size() > 0) {
          tmpXML += "values=\""; 
          for (int x =0; x<inputParam.values.size(); x++) { 
            if(x!=0) 
              tmpXML += ","; 
              tmpXML+=(String)inputParam.values.elementAt(x); 
          } 
          tmpXML+= "\" "; 
        }

          
        // required is written as True or False, capitalized.
        String tempRequired = ((inputParam.required) ? "True" : "False");
        tmpXML+= "required=\"" + tempRequired + "\" ";
        tmpXML+="/>\n";
      }


      for(int x=0; x < this.outputs.size(); x++) {
        inputParam = (ParamDef) this.outputs.elementAt(x);

        tmpXML+= "<output name=\"" + inputParam.name + "\" ";

        if (!RsbUtils.isNullOrEmpty(inputParam.dataType))
         tmpXML+= "xs:type=\"" + inputParam.dataType + "\" ";

        if (!RsbUtils.isNullOrEmpty(inputParam.other))
         tmpXML+= "other=\"" + inputParam.other + "\" ";

        if (!RsbUtils.isNullOrEmpty(inputParam.alias))
         tmpXML+= "alias=\"" + inputParam.alias + "\" ";
        
        tmpXML+= "description=\"" + inputParam.description + "\"/>\n";
      }  
    }

    else {

      for(int i=0; i < this.attributes.size(); i++) {
        inputParam = (ParamDef) this.attributes.elementAt(i);
        tmpXML+= "<attr name=\"" + RsbUtils.escapeXml(inputParam.name) + "\" ";
        tmpXML+= "description=\"" + RsbUtils.escapeXml(inputParam.description) + "\" ";
        
        if (!RsbUtils.isNullOrEmpty(inputParam.style))
          tmpXML+= "style=\"" + inputParam.style + "\" ";

        if (!RsbUtils.isNullOrEmpty(inputParam.dataType))
          tmpXML+= "xs:type=\"" + inputParam.dataType + "\" ";
        
        if (!RsbUtils.isNullOrEmpty(inputParam.columnSize))
          tmpXML+= "columnsize=\"" + inputParam.columnSize + "\" ";

        if (!RsbUtils.isNullOrEmpty(inputParam.precision))
          tmpXML+= "precision=\"" + inputParam.precision + "\" ";
        
        if (!RsbUtils.isNullOrEmpty(inputParam.other))
          tmpXML+= "other=\"" + inputParam.other + "\" ";

        if (!RsbUtils.isNullOrEmpty(inputParam.alias))
          tmpXML+= "alias=\"" + inputParam.alias + "\" ";
        
        if (inputParam.key)
          tmpXML+= "key=\"true\" ";

        if (inputParam.values != null && inputParam.values.size() > 0) {
          tmpXML += "values=\"";
          for (int x =0; x<inputParam.values.size(); x++) { 
            if (x != 0) 
              tmpXML += ",";
            tmpXML+= RsbUtils.escapeXml((String)inputParam.values.elementAt(x));
          } 
          tmpXML+= "\" "; 
        } 
        tmpXML+="/>\n";
      }
    }
    tmpXML+="</info>";

    return tmpXML;
  }


  /**
   * Builds JSON with name (the title), description, methods split from the comma list, and attrs,
   * inputs and outputs arrays, which are written even when empty. key is a JSON boolean while
   * required is the string true or false.
   */
  public String toInfoJson() {
    String tmpXML = "";
    ParamDef inputParam;

    tmpXML="{\"name\":\"" + JsonUtil.escape(this.title) + "\",";
    tmpXML+="\"description\":\"" + JsonUtil.escape(this.getDescription()) + "\",";
    tmpXML+="\"methods\":[";

    String[] methods = Asn1Strings.split(this.methods, ",", true, false);
    for (int i=0; i<methods.length; i++)
    {
      if (i > 0) tmpXML+=",";
      tmpXML+="\"" + JsonUtil.escape(methods[i]) + "\"";
    }



    tmpXML+="],\"attrs\": [";

    for(int i=0; i < this.attributes.size(); i++) {
      if (i>0) tmpXML+=",";
      inputParam = (ParamDef) this.attributes.elementAt(i);
      tmpXML+="{\"name\":\"" + JsonUtil.escape(inputParam.name) + "\"";
      tmpXML+=",\"description\":\"" + JsonUtil.escape(inputParam.description) + "\"";
      tmpXML+=",\"alias\":\"" + JsonUtil.escape(inputParam.alias) + "\"";
      tmpXML+=",\"key\":" + ((inputParam.key) ? "true" : "false");
      tmpXML+=",\"type\":\"" + JsonUtil.escape(inputParam.dataType) + "\"";

      if (inputParam.values != null && inputParam.values.size() > 0) {
        tmpXML += ",\"values\": [";
        for (int x =0; x<inputParam.values.size(); x++) { 
          if (x != 0) 
            tmpXML += ",";
          tmpXML+= "\"" + JsonUtil.escape((String)inputParam.values.elementAt(x)) + "\"" ;
        } 
        tmpXML+= "]"; 
      } 
      tmpXML+="}";         

    }

    tmpXML+="],";

    tmpXML+="\"inputs\": [";

    for(int i=0; i < this.inputs.size(); i++) {
      if (i>0) tmpXML+=",";
      inputParam = (ParamDef) this.inputs.elementAt(i);
      tmpXML+="{\"name\":\"" + JsonUtil.escape(inputParam.name) + "\"";
      tmpXML+=",\"description\":\"" + JsonUtil.escape(inputParam.description) + "\"";
      tmpXML+=",\"default\":\"" + JsonUtil.escape(inputParam.defaultValue) + "\"";

      tmpXML+=",\"source\":\"" + JsonUtil.escape(inputParam.source) + "\"";
      tmpXML+=",\"alias\":\"" + JsonUtil.escape(inputParam.alias) + "\"";
      tmpXML+=",\"key\":" + ((inputParam.key) ? "true" : "false");

      String tr = ((inputParam.required) ? "true" : "false");
      tmpXML+=",\"required\":\"" + tr + "\"";
      tmpXML+=",\"type\":\"" + JsonUtil.escape(inputParam.dataType) + "\"";
    
      if (inputParam.values != null && inputParam.values.size() > 0) {
        tmpXML += ",\"values\": ["; 
        for (int x =0; x<inputParam.values.size(); x++) { 
          if (x!=0) 
            tmpXML += ","; 
          tmpXML+= "\"" + JsonUtil.escape((String)inputParam.values.elementAt(x)) + "\"";
        } 
        tmpXML+= "]"; 
      } 
      tmpXML+="}";
    }

    tmpXML+="],";

    tmpXML+="\"outputs\": [";


    for(int x=0; x < this.outputs.size(); x++) {
      if (x>0) tmpXML+=",";
      inputParam = (ParamDef) this.outputs.elementAt(x);

      tmpXML+="{\"name\":\"" + JsonUtil.escape(inputParam.name) + "\"";
      tmpXML+=",\"description\":\"" + JsonUtil.escape(inputParam.description) + "\"";
      tmpXML+=",\"alias\":\"" + JsonUtil.escape(inputParam.alias) + "\"";

      tmpXML+=",\"type\":\"" + JsonUtil.escape(inputParam.dataType) + "\"";
      tmpXML+="}";
    }
    tmpXML+="]";
    tmpXML+="}";

    return tmpXML;
  }


  /**
   * Writes the description back as info markup that onElement can parse again: root attributes
   * only for non-empty fields, validate only when not -1, then ns, input, attr and output
   * children. ns uses the pref attribute, which onElement accepts because it matches names
   * starting with pref.
   */
  public String toScript() {
    String tmpXML = "";
    ParamDef inputParam;

    // The root tag name comes from TagNames.tagName with the resolved serviceName.
    tmpXML="<" + TagNames.tagName(this.serviceName, "info") + " ";
    if(!RsbUtils.isNullOrEmpty(this.title))
      tmpXML+="title=\"" + this.title + "\" ";      

    if(!RsbUtils.isNullOrEmpty(this.description))
      tmpXML+="description=\"" + this.description + "\" ";      

    if(!RsbUtils.isNullOrEmpty(this.url))
      tmpXML+="url=\"" + this.url + "\" ";     

    if(!RsbUtils.isNullOrEmpty(this.style)) 
      tmpXML+="style=\"" + this.style + "\" ";      

    if(!RsbUtils.isNullOrEmpty(this.link)) 
      tmpXML+="link=\"" + this.link + "\" ";     

    if(this.strict) 
      tmpXML+="strict=\"true\" ";     

    if(!RsbUtils.isNullOrEmpty(this.treatAs)) 
      tmpXML+="treatas=\"" + this.treatAs + "\" ";      

    if(!RsbUtils.isNullOrEmpty(this.keywords)) 
      tmpXML+="keywords=\"" + this.keywords + "\" ";     

    if(!RsbUtils.isNullOrEmpty(this.properties)) 
      tmpXML+="properties=\"" + this.properties + "\" ";     

    if(!RsbUtils.isNullOrEmpty(this.connection)) 
      tmpXML+="connection=\"" + this.connection + "\" ";     

    if(!RsbUtils.isNullOrEmpty(restrictUser)) {
      tmpXML+="restrictuser=\"" + this.restrictUser + "\" ";
    }

    if(!RsbUtils.isNullOrEmpty(restrictRole)) {
      tmpXML+="restrictrole=\"" + this.restrictRole + "\" ";
    }

    // The tri-state is kept: -1 is omitted so the default still applies after reloading.
    if(validate != -1) 
      tmpXML+="validate=\"" + ((validate==1) ? "true" : "false") + "\" ";    


    tmpXML+=">\n";


    for(int i=0; i < this.namespacePrefixes.size(); i++) {
        String prefPart = (String) namespacePrefixes.elementAt(i);
        String namePart = (String) namespaceUris.elementAt(i);
        tmpXML+= "<ns pref=\"" + prefPart + "\" name=\"" + namePart + "\"/>\n";
    }


    for(int i=0; i < this.inputs.size(); i++) {
      inputParam = (ParamDef) this.inputs.elementAt(i);
      tmpXML+= "<input name=\"" + inputParam.name + "\" ";

      tmpXML+= "description=\"" + RsbUtils.escapeXml(inputParam.description) + "\" ";

      if (inputParam.defaultValue != null) {
        tmpXML+= "default=\"" + RsbUtils.escapeXml(inputParam.defaultValue) + "\" ";
      }

      if (!RsbUtils.isNullOrEmpty(inputParam.source))
        tmpXML+= "source=\"" + inputParam.source + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.style))
        tmpXML+= "style=\"" + inputParam.style + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.group))
        tmpXML+= "group=\"" + inputParam.group + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.dataType))
        tmpXML+= "xs:type=\"" + inputParam.dataType + "\" ";
        
      if (!RsbUtils.isNullOrEmpty(inputParam.other))
        tmpXML+= "other=\"" + inputParam.other + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.alias))
        tmpXML+= "alias=\"" + inputParam.alias + "\" ";
      if (!RsbUtils.isNullOrEmpty(inputParam.properties))
        tmpXML+= "properties=\"" + inputParam.properties + "\" ";
        
      if (inputParam.key)
        tmpXML+= "key=\"true\" ";

      // Same tri-state rule per input: -1 writes no validate attribute.
      if (inputParam.validate !=-1)
        tmpXML+= "validate=\"" + ((inputParam.validate==1) ? "true" : "false") + "\" ";

      if (inputParam.values != null && inputParam.values.size() > 0) {
        tmpXML += "values=\""; 
        for (int x =0; x<inputParam.values.size(); x++) { 
          if(x!=0) 
            tmpXML += ","; 
            tmpXML+= (String)inputParam.values.elementAt(x); 
        } 
        tmpXML+= "\" "; 
      }

        
      String tempRequired = ((inputParam.required) ? "True" : "False");
      tmpXML+= "required=\"" + tempRequired + "\" ";
      tmpXML+="/>\n";
    }

    for(int i=0; i < this.attributes.size(); i++) {
      inputParam = (ParamDef) this.attributes.elementAt(i);
      tmpXML+= "<attr name=\"" + RsbUtils.escapeXml(inputParam.name) + "\" ";
      tmpXML+= "description=\"" + RsbUtils.escapeXml(inputParam.description) + "\" ";
        
      if (!RsbUtils.isNullOrEmpty(inputParam.style))
        tmpXML+= "style=\"" + inputParam.style + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.dataType))
        tmpXML+= "xs:type=\"" + inputParam.dataType + "\" ";
        
      if (!RsbUtils.isNullOrEmpty(inputParam.other))
        tmpXML+= "other=\"" + inputParam.other + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.alias))
        tmpXML+= "alias=\"" + inputParam.alias + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.properties))
        tmpXML+= "properties=\"" + inputParam.properties + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.columnSize))
        tmpXML+= "columnsize=\"" + inputParam.columnSize + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.scale))
        tmpXML+= "scale=\"" + inputParam.scale + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.precision))
        tmpXML+= "precision=\"" + inputParam.precision + "\" ";


      if (!RsbUtils.isNullOrEmpty(inputParam.references))
        tmpXML+= "reference=\"" + inputParam.references + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.defaultValue))
        tmpXML+= "default=\"" + RsbUtils.escapeXml(inputParam.defaultValue) + "\" ";

        
      if (inputParam.key)
        tmpXML+= "key=\"true\" ";

      if (inputParam.readOnly)
        tmpXML+= "readonly=\"true\" ";


      if (inputParam.values != null && inputParam.values.size() > 0) {
        tmpXML += "values=\"";
        for (int x =0; x<inputParam.values.size(); x++) { 
          if (x != 0) 
            tmpXML += ",";
          tmpXML+= RsbUtils.escapeXml((String)inputParam.values.elementAt(x));
        } 
        tmpXML+= "\" "; 
      } 

      String tempRequired = ((inputParam.required) ? "True" : "False");
      tmpXML+= "required=\"" + tempRequired + "\" ";
      tmpXML+="/>\n";
    }

    for(int x=0; x < this.outputs.size(); x++) {
      inputParam = (ParamDef) this.outputs.elementAt(x);

      tmpXML+= "<output name=\"" + inputParam.name + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.dataType))
       tmpXML+= "xs:type=\"" + inputParam.dataType + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.group))
       tmpXML+= "group=\"" + inputParam.group + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.columnSize))
       tmpXML+= "columnsize=\"" + inputParam.columnSize + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.precision))
       tmpXML+= "precision=\"" + inputParam.precision + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.other))
       tmpXML+= "other=\"" + inputParam.other + "\" ";

      if (!RsbUtils.isNullOrEmpty(inputParam.alias))
       tmpXML+= "alias=\"" + inputParam.alias + "\" ";

        
      tmpXML+= "description=\"" + inputParam.description + "\"/>\n";
    }  
    tmpXML+="</" + TagNames.tagName(this.serviceName, "info") + ">";

    return tmpXML;
  }

  /**
   * Example: "A = 1;b=;c" gives {a=1, b=""}; c has no '=' and is dropped, empty segments are
   * skipped, and a later duplicate key overwrites an earlier one.
   */
  private HashMap<String, String> parseCompileOptions(String val) {
    if (RsbUtils.isNullOrEmpty(val))
       return null;

    HashMap<String, String> opts = new HashMap<String, String>();
    String[] optArray = val.split(";");
    for (String s : optArray)   {
        if (RsbUtils.isNullOrEmpty(s))
          continue;

        String name = "";
        String value = "";
        int pos = s.indexOf('=');
        if (pos > -1) {
         name = s.substring(0, pos).trim();
         if ((pos+1) < s.length())
            value = s.substring(pos+1).trim();
         opts.put(name.toLowerCase(), value);
        }

    }
    return opts;
  }

  public String getCompileOption(String os) {
    // Case-insensitive because keys were lower-cased when parsed; a null or empty name, or no
    // parsed options, gives null.
    if ( compileOptions == null || RsbUtils.isNullOrEmpty(os) || !compileOptions.containsKey(os.toLowerCase()))
      return (String) null;

    return compileOptions.get(os.toLowerCase());
  }

  public String getCompileOptionOrDefault(String os, String def) {
    // An option present with an empty value returns "", not def.
    String val = getCompileOption(os);
    return val == null ? def : val;
  }
  

  //mode is one of the TYPE_ constants
  public void setMode(int mode) {
    
    this.mode=mode;
  }

  public void setNamePattern(String pat) {
    this.namePattern = pat;
  }

  public void setMethods(String methods) {
    // Null or empty input leaves the current methods unchanged.
    if (methods !=null && !methods.equals(""))
    this.methods = methods;
  }

  /**
   * Maps each comma-separated method name, normalized by ConfigUtil.normalizeName, to node; a name
   * already registered keeps its first node.
   */
  public void registerOperations(String csv, OperationNode node) {
    if (ConfigUtil.isBlank(csv) || null == node) return;

    String[] opSet = ConfigUtil.split(csv, true, ",");
    if (opSet.length <= 0) return;

    if (null == this.operationMap) this.operationMap = new HashMap<String, OperationNode>();

    for (int i=0; i < opSet.length; i++) {
      String key  = ConfigUtil.normalizeName(opSet[i]);
      if (!this.operationMap.containsKey(key)) {
        this.operationMap.put(key, node);
      }
    }
  }

  //true when the method's operation is a single push of the matching standard api call
  public boolean isStandardMethod(String method) {
    if (ConfigUtil.isBlank(method) || null == this.operationMap)
      return false;

    String rest_method = ConfigUtil.normalizeName(method);
    if (!this.operationMap.containsKey(rest_method)) return false;

    OperationNode onode = (this.operationMap.get(rest_method)).getFirstChild();
    // The operation must have exactly one child statement with no children of its own, and that
    // statement must be a push with a single attribute.
    if (null == onode || null != onode.getFirstChild() || null != onode.getNextSibling())
      return false;
    if (null != onode.attributes && onode.attributes.size() == 1 && "push".equals(onode.getKeyword()))
    {
      XmlNode2  cnode = (XmlNode2) onode.attributes.get(0);
      // Mapping: get to apiSelect, post to apiInsert, put, merge or patch to apiUpdate, delete to
      // apiDelete; any other combination returns false. These compare the normalized name, so it
      // must produce these exact forms.
      if (rest_method.equals("get") && cnode.rawValue.equals("apiSelect"))
        return true;
      else if (rest_method.equals("post") && cnode.rawValue.equals("apiInsert"))
        return true;
      else if ((rest_method.equals("put") || rest_method.equals("merge") || rest_method.equals("patch"))
          && cnode.rawValue.equals("apiUpdate"))
        return true;
      else if (rest_method.equals("delete") && cnode.rawValue.equals("apiDelete"))
        return true;
    }
    return false;
  }

  public String getMethods() {
    return this.methods;
  }

  public String getServiceName() {
    return this.serviceName;
  }

  /**
   * Rejects a value whose decoded, lower-cased form contains <script or <iframe. Both markers are
   * seven characters long, so values shorter than 7 are accepted without decoding, and null is
   * accepted too.
   */
  private static boolean isSafeValue(String val)
  {
    boolean safe = true;
    if (val != null && val.length() >= 7)
    {
      String decodedVal = RsbUtils.decode(val).toLowerCase();
      if(decodedVal.contains("<script"))
      {
        safe = false;
      }
      else
      {
        if(decodedVal.contains("<iframe"))
        {
           safe = false;
        }
      }
    }

    return safe;

  }
  
}
