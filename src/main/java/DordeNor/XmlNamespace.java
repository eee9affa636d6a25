/*
 * Namespace node holding a URI and a prefix; equals compares it against plain strings, and
 * toString renders it as an xmlns attribute.
 */
package DordeNor;

public class XmlNamespace extends XmlNode {
   private String uri = null;
   private String prefix = null;
   private boolean flag = false;

   public XmlNamespace() {
      this("", "");
   }

   public XmlNamespace(String uri, String prefix) {
      this.uri = uri;
      this.prefix = prefix;
   }

   public String getUri() {
      return this.uri;
   }

   public String getPrefix() {
      return this.prefix;
   }

   public boolean isFlag() {
      return this.flag;
   }

   public void setUri(String uri) {
      this.uri = uri;
   }

   public void setPrefix(String prefix) {
      this.prefix = prefix;
   }

   public void setFlag(boolean flag) {
      this.flag = flag;
   }

   public boolean equals(Object namespaceName) {
      if (namespaceName instanceof String) {
         String nameToCompare = (String)namespaceName;
         // A colon (char 58) after the first character marks the prefixed form: "p:urn:a" equals a
         // namespace with prefix p and uri urn:a. A string starting with a colon is compared with
         // the uri alone.
         if (nameToCompare.indexOf(58) > 0) {
            return nameToCompare.equals(this.prefix + ":" + this.uri);
         } else {
            return nameToCompare.equals(this.uri);
         }
      } else {
         return super.equals(namespaceName);
      }
   }

   public int hashCode() {
      return super.hashCode();
   }

   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("xmlns");
      // The prefix "xmlns" gives a bare xmlns="uri"; any other prefix p gives xmlns:p="uri".
      if (!this.prefix.equals("xmlns")) {
         buf.append(":" + this.prefix);
      }

      buf.append("=\"" + this.uri + "\"");
      return buf.toString();
   }

   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   public boolean matches(String namespace) {
      // Null-safe, and compares only the URI, ignoring the prefix.
      return java.util.Objects.equals(this.uri, namespace);
   }
}
