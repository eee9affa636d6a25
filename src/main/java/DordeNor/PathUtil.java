/*
 * Path string helpers: temp directory lookup, joining two parts with platform separators, and
 * taking the last name component.
 */
package DordeNor;

import java.io.File;

class PathUtil
{
     public static String getTempDir()
     {
          return System.getProperty("java.io.tmpdir");
     }

     public static String joinPath(String part1, String part2)
     {
          if (part1==null || part1.length()==0)
          {
               // A null or empty first part returns the second unchanged, and the reverse.
               return part2;
          }
          else if (part2==null || part2.length()==0)
          {
               return part1;
          }
          else if (part2.startsWith("\\") || part2.startsWith("/"))
          {
               // A second part starting with a slash or backslash is treated as absolute and
               // returned as given.
               return part2;
          }
          else
          {
               String s1 = part1.replaceAll("\\\\", "/");
               String s2 = part2.replaceAll("\\\\", "/");
               String s3 = s1;
               if (!s3.endsWith("/"))
               {
                    s3 += "/";
               }
               s3 += s2;

               // Every '/' becomes File.separator, with the separator's backslashes doubled
               // because replaceAll treats them as escapes; joining a\b and c gives a\b\c on
               // Windows and a/b/c elsewhere.
               s3 = s3.replaceAll("/",File.separator.replaceAll("\\\\","\\\\\\\\"));

               return s3;
          }
     }

     /**
      * Returns the last part of a path, after the last slash or backslash.
      */
     public static String getFileName(String path)
     {
          if (path == null)
          {
               return null;
          }
          int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
          // With no separator i is -1, so the whole path is returned.
          return path.substring(i + 1);
     }
}
