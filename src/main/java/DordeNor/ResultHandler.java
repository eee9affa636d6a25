/*
 * Declares write callbacks for typed output: ints, codes with optional text, name and value pairs
 * or triples, boolean flag arrays, text entries, byte entries, single bytes and a long sized
 * block. The interface itself imposes no order on these calls.
 */
package DordeNor;

public interface ResultHandler {

  void writeInt(int value, String description);

  void writeIntNamed(String name, int value, String description);

  void writeStringAt(int pos0, String value);

  void writeCode(int code);

  void writeCodeText(int code, String text);

  void writePair(String name, String value);

  void writeTriple(int code, String name, String value);

  void writeFlags(String name, boolean[] options);

  void writeEntry(String name, String namedOptions, String info, String prompt, String text, boolean newline);

  void writeBytesEntry(byte[] bytes, String name, String dataType, String namedOptions, boolean[] options);

  void writeText(String value);

  void writeByte(int value);

  void writeNamedIntPair(String name, int x, String y);

  void writeLongBlock(int size, long section, int pages, byte[] value);

}
