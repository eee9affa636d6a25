/*
 * Builds a service exception that carries the source file name and the line of the operation that
 * failed. The line is counted relative to the source's `lineOffset`. The location text is added to
 * the message only when a file name is known.
 */
package DordeNor;

class ErrorWithLocation extends ServiceException
{
   String file = "";

   int line = 0;

   OperationNode context;

   public static String describeLocation(OperationNode context)
   {
      String message = "";

      if (context != null && context.source != null && context.source.fileName != null)
         message = ("\n File: " + PathUtil.getFileName(context.source.fileName) + "\n Line: " + (context.lineNumber - context.source.lineOffset));

      return message;
   }

   public ErrorWithLocation(String code, String details, OperationNode context)
   {
      super(code, details, describeLocation(context));

      if (context != null && context.source != null)
      {
         this.file = PathUtil.getFileName(context.source.fileName);
         this.line = context.lineNumber - context.source.lineOffset;
      }

      this.context = context;
   }

   /**
    * Reads the file and line from this object's fields, not from the `context` argument, which is
    * ignored.
    */
   public String toHtml(String code, String message, OperationNode context)
   {
      String res = "";

      res += "\n<br><b>Code:</b>" + code + "<br>";
      res += "\n<br><b>File: </b>" + file + "<br>";
      res += "\n<br><b>Line: </b>" + line + "<br>";
      res += "\n<br><b>Message: </b>" + message + "<br>";

      return res;
   }
}
