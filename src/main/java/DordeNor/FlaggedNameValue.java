package DordeNor;

class FlaggedNameValue extends PacketBase {
    private int flags;
    private MessageFormatter nameField = new MessageFormatter();
    private MessageFormatter valueField = new MessageFormatter();

    public FlaggedNameValue() {
        a(20, false);
        this.flags = 0;
    }

    public int getFlags() {
        s();
        return this.flags;
    }

    public String getName() {
        s();
        return this.nameField.a();
    }

    public String getValue() {
        s();
        return this.valueField.a();
    }

    @Override
    protected void encodeFields(MessageFormatter buffer) throws CodedException {
        MessageFormatter firstStr = new MessageFormatter();
        MessageFormatter secondStr = new MessageFormatter();
        a(firstStr, this.nameField.a());
        a(secondStr, this.valueField.a());
        a(buffer, this.flags, 4);
        a(buffer, firstStr.d(), 2);
        a(buffer, secondStr.d(), 2);
        buffer.a(firstStr.b(), firstStr.d());
        buffer.a(secondStr.b(), secondStr.d());
    }

    @Override
    protected void decodeFields() throws CodedException {
        this.flags = e(4);
        int firstLength = e(2);
        int secondLength = e(2);
        this.nameField.c();
        b(this.nameField, firstLength);
        this.valueField.c();
        b(this.valueField, secondLength);
    }

    @Override
    public String toString() {
        super.toString();
        c.a("\r\n\t\t\tFlags: ");
        c.a(getFlags());
        c.a("\r\n\t\t\tName: ");
        c.a(getName());
        c.a("\r\n\t\t\tValue: ");
        c.a(getValue());
        return c.a();
    }
}
