/*
 * Log appender writing UTF-8 lines to one file and rolling it over once its size reaches
 * maxFileBytes, first deleting the oldest matching files so fewer than maxFiles remain. Size is
 * tracked as the file length read at open or flush plus the unflushed message bytes, so each write
 * need not read the file length. openFile, writeLine and closeFile each take the inherited lock,
 * and rotation closes, rolls and reopens the file inside the writer's lock.
 */
package DordeNor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.util.Vector;

class RollingFileLog
    extends LogAppender
{
    /**
     * Unflushed byte count that forces a flush even without trace.
     */
    private static final int MAX_BUFFER_BYTES = 512000;
    private long maxFileBytes;
    private int maxFiles;
    private long currentFileBytes;
    private long bytesWritten;
    private String filePattern;
    BufferedWriter writer = null;
    
    public RollingFileLog(String path, long maxFileBytes, int maxFiles, Vector columns)        
    {
        super(path, columns);
        this.maxFileBytes = maxFileBytes;
        this.maxFiles = maxFiles;
        // A limit of one file is raised to two.
        if (maxFiles == 1)
        {
            this.maxFiles = 2;
        }
        currentFileBytes = 0;
        bytesWritten = 0;
    }
    
    @Override
    protected void openFile()
        throws Exception
    {
        synchronized (lock)
        {
            if (writer == null)
            {
                // Opens in append mode and seeds the size from the existing file length.
                OutputStream os = new FileOutputStream(path, true);
                OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                writer = new BufferedWriter(osw);
                currentFileBytes = new File(path).length();
                bytesWritten = 0;
            }
        }
    }
    
    @Override
    protected void writeLine(String msg, boolean trace)
        throws Exception
    {
        synchronized (lock)
        {
            if (writer != null && msg != null)
            {
                rotateIfNeeded();
                writer.write(msg);
                writer.write(System.getProperty("line.separator"));
                // Only message bytes are counted, not the line separator.
                bytesWritten += StringUtil.toBytes(msg).length;
                if (trace || bytesWritten > MAX_BUFFER_BYTES)
                {
                    writer.flush();
                    bytesWritten = 0;
                    // After a flush the real file length is re-read, so the unflushed count
                    // restarts at zero.
                    currentFileBytes = new File(path).length();
                }
            }
        }
    }
    
    @Override
    protected void closeFile()
        throws Exception
    {
        synchronized (lock)
        {
            if (writer != null)
            {
                writer.close();
            }
            currentFileBytes = new File(path).length();
            bytesWritten = 0;
            writer = null;
        }
    }
    
    protected void rotateIfNeeded()
        throws Exception
    {
        // A non-positive size limit turns rotation off.
        if (maxFileBytes <= 0)
        {
            return;
        }
        if (bytesWritten + currentFileBytes >= maxFileBytes) 
        {
            // Old files are pruned before the roll; pruning is skipped when maxFiles is zero or
            // less.
            if (maxFiles > 0)
            {
                deleteOldFiles();
            }
            closeFile();
            StringUtil.rollFile(path);
            openFile();
        }
    }
    
    private void deleteOldFiles()
        throws ConfigException
    {
        String folder = new File(path).getAbsoluteFile().getParent();
        String[] strFiles = null;
        Timestamp[] modTimes = null;
        int numFiles = 0;
        File[] files = null;
        try
        {
            files = StringUtil.listFiles(folder, getFilePattern());
        }
        catch (Exception e)
        {
            new ConfigException("", StringUtil.getErrorMessage(e), e);
        }
        if (files != null)
        {
            numFiles = files.length;
            // Pruning only starts once the folder holds at least maxFiles matching files.
            if (numFiles >= maxFiles)
            {
                strFiles = new String[numFiles];
                modTimes = new Timestamp[numFiles];
                for (int i = 0; i < numFiles; i++)
                {
                    strFiles[i] = files[i].getAbsolutePath();
                    modTimes[i] = new Timestamp(files[i].lastModified());
                }
                // sort oldest first
                for (int i = 1; i < numFiles; i++)
                {
                    // Insertion sort on modification time, moving the paths in step with the
                    // times.
                    for (int j = i; j > 0; j--)
                    {
                        if (modTimes[j].compareTo(modTimes[j-1]) < 0)
                        {
                            Timestamp temp = modTimes[j];
                            modTimes[j] = modTimes[j-1];
                            modTimes[j-1] = temp;
                            String s = strFiles[j];
                            strFiles[j] = strFiles[j-1];
                            strFiles[j-1] = s;
                        }
                        else
                        {
                            break;
                        }
                    }
                }
                // Deletes numFiles - maxFiles + 1 of the oldest files: with 5 files and maxFiles 3
                // the oldest three go, leaving two.
                for (int i = 0; i <= numFiles - maxFiles; i++)
                {
                    StringUtil.deleteFile(strFiles[i]);
                }
            }
        }
    }

    private String getFilePattern()
    {
        if (filePattern == null)
        {
            // The pattern is built once from the file name and cached; each '.' becomes '*.', so
            // app.log matches app*.log.
            String fn = path.substring(
                path.lastIndexOf(File.separator) + 1);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < fn.length(); i++)
            {
                if ('.'==fn.charAt(i))
                {
                    sb.append("*.");
                }
                else
                {
                    sb.append(fn.charAt(i));
                }
            }
            filePattern = sb.toString();
        }
        return filePattern;
    }
}
