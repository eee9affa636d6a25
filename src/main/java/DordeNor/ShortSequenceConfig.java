package DordeNor;

class ShortSequenceConfig extends BaseConfig {

    /**
     * Construct the short sequence configuration.
     */
    public ShortSequenceConfig() {
        configure(7, 5, false);
        // This is set after configure, so configure cannot replace the level.
        level = 3;
    }

}
