package DordeNor;

/**
 * A {@link ByteSink} that passes writes on to its sink only while the
 * associated {@link ContextHandle} reports itself active; otherwise they are
 * silently discarded.
 */
final class GatedWriter implements ByteSink {

    private final ByteBuilder sink;
    private final ContextHandle gate;

    public GatedWriter(ContextHandle operation, ByteBuilder sink) {

        this.gate = operation;
        this.sink = sink;
    }

   @Override
    public void write(byte[] data, int offset, int length) throws RuntimeException {

        if (this.gate.isActive()) {
            // The sink gets an end position rather than a count: offset 10 and length 5 pass 10
            // and 15. The gate is checked again on every write.
            this.sink.append(data, offset, offset + length);
        }
    }
}
