package DordeNor;

/**
 * A {@link ByteSink} that passes writes on to its sink only while the
 * associated {@link Operation} reports itself active; otherwise they are
 * silently discarded.
 */
final class GatedWriter implements ByteSink {

    private final ByteBuilder sink;
    private final Operation gate;

    public GatedWriter(Operation operation, ByteBuilder sink) {

        this.gate = operation;
        this.sink = sink;
    }

   @Override
    public void write(byte[] data, int offset, int length) throws RuntimeException {

        if (this.gate.isActive()) {
            this.sink.append(data, offset, length);
        }
    }
}
