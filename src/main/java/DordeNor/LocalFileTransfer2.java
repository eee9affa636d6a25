/*
 * Moves bytes between local files or streams the caller supplies, and counts every byte written or
 * read in bytesTransferred. openInput records the source file name, which openOutput needs when it
 * writes into a directory, so input is normally opened first. The writingToFile and
 * readingFromFile flags record which streams this object opened itself, and closeStreams closes
 * only those unless force is set.
 */
package DordeNor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

class LocalFileTransfer2 extends BaseStream {
  String path = "";
  String password = "";
  OutputStream output = null;
  boolean writingToFile = false;
  InputStream input = null;
  boolean readingFromFile = false;
  long bytesTransferred = 0;
  String fileName = "";
  String lastModified = "";
  int position = 0;
  int mode = 0;
  boolean eof = false;

  LocalFileTransfer2(int mode) {
    this.mode = mode;
  }

  public void openOutput(String path, OutputStream output, boolean overwrite) throws CryptoException2 {
    if (output != null) {
      writingToFile = false;
      this.output = output;
    } 
    else if (path != null && path.length() > 0 && fileName != null && fileName.length() > 0) {
      writingToFile = true;
      if (!path.endsWith("/"))
        path = path + "/";

      if (!overwrite && new File(path + fileName).exists())
        throw new CryptoException2(613, "LocalFile exists and Overwrite is set to False.");

      try {
        this.output = new BufferedOutputStream(new FileOutputStream(path + fileName));
      }
      catch(java.io.IOException err) {
        throw new CryptoException2(err);
      }
    }
  }

  public void openInput(String path, InputStream input, String fileName2) throws java.io.IOException {
    if (input != null) {
      readingFromFile = false;
      this.input = input;
      // A stream source has no file name of its own, so the supplied name is used, or unnamedfile
      // if none is given.
      if (fileName2 != null && fileName2.length() > 0)
        fileName = fileName2;
      else
        fileName = "unnamedfile";
    } 
    else if (path != null && path.length() > 0) {
      readingFromFile = true;
      this.input = new BufferedInputStream(new FileInputStream(path));
      File file = new File(path);
      fileName = file.getName();
      lastModified = RssDate.formatDate(new Date(file.lastModified()), "yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'");
    }
    // The stream's available() count right after opening is recorded as the total size.
    if (this.input != null)
      setTotalSize(this.input.available());
  }

  public void writeBytes(byte[] buffer) throws java.io.IOException {
    if (buffer != null && buffer.length > 0) {
      // The count grows even when no output is open.
      bytesTransferred += buffer.length;
      if (output != null)
        output.write(buffer);
    }
  }

  public int readBytes(byte[] buffer) throws java.io.IOException {
    int numRead = input.read(buffer);
    // The -1 returned at end of stream is not added to the count.
    if (numRead > 0)
      bytesTransferred += numRead;
    return numRead;
  }

  public void closeStreams(boolean force) throws java.io.IOException {
    if (output != null && (writingToFile || force))
      output.close();
    if (input != null && (readingFromFile || force))
      input.close();
  }

  public void closeQuietly(boolean force) {
    try {
      closeStreams(force);
    }
    catch(java.io.IOException e) {}
  }

  public int getSize() {
    return toProgress(bytesTransferred);
  }
}
