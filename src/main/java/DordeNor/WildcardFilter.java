package DordeNor;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The purpose of this class is to filter a list of file names
 * by a specified pattern.
 */

class WildcardFilter implements FilenameFilter
{
    private String pattern = "*";

    public WildcardFilter()
    {
    }

    public WildcardFilter( String pattern )
    {
        this.pattern = pattern;
    }

    @Override
    public boolean accept( File d, String name)
    {
        // Directories and other non-files are rejected even when the name matches the pattern.
        return new File( d.getAbsolutePath(), name).isFile()
                && RsbUtils.wildcardMatch(name, pattern);
    }
}
