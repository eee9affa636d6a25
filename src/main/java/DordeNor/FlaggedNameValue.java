/*
 * Packet with tag 20 that carries a 4-byte flag word plus a name string and a value string. Each
 * getter calls ensureParsed before it reads its field. writeBody and readBody share one layout:
 * the flags, then the byte lengths of the two strings as 2-byte integers, then the name bytes and
 * the value bytes.
 */
package DordeNor;

class FlaggedNameValue extends PacketBase {
    private int flags;
    private ByteBuilder3 nameField = new ByteBuilder3();
    private ByteBuilder3 valueField = new ByteBuilder3();

    public FlaggedNameValue() {
        setTag(20);
        this.flags = 0;
    }

    public int getFlags() {
        ensureParsed();
        return this.flags;
    }

    public String getName() {
        ensureParsed();
        return this.nameField.getText();
    }

    public String getValue() {
        ensureParsed();
        return this.valueField.getText();
    }

    @Override
    protected void writeBody(ByteBuilder3 buffer) throws CodedException {
        ByteBuilder3 firstStr = new ByteBuilder3();
        ByteBuilder3 secondStr = new ByteBuilder3();
        writeString(firstStr, this.nameField.getText());
        writeString(secondStr, this.valueField.getText());
        writeInt(buffer, this.flags, 4);
        writeInt(buffer, firstStr.length(), 2);
        writeInt(buffer, secondStr.length(), 2);
        buffer.appendBytes(firstStr.getBytes(), firstStr.length());
        buffer.appendBytes(secondStr.getBytes(), secondStr.length());
    }

    @Override
    protected void readBody() throws CodedException {
        this.flags = readInt(4);
        int firstLength = readInt(2);
        int secondLength = readInt(2);
        this.nameField.clear();
        readBytes(this.nameField, firstLength);
        this.valueField.clear();
        readBytes(this.valueField, secondLength);
    }

    @Override
    public String toString() {
        super.toString();
        // Appends one indented line each for the flags, name and value after the base class text,
        // then returns the whole text.
        output.appendText("\r\n\t\t\tFlags: ");
        output.appendNumber(getFlags());
        output.appendText("\r\n\t\t\tName: ");
        output.appendText(getName());
        output.appendText("\r\n\t\t\tValue: ");
        output.appendText(getValue());
        return output.getText();
    }
}
