package DordeNor;

class ShortSequenceConfig extends BaseConfig {

    /**
     * Construct the short sequence configuration.
     */
    public ShortSequenceConfig() {
        a(7, 5, false);
        a = 3;
    }

}
