/*
 * Subclass of BaseConfig whose constructor calls configure with fixed arguments, then sets level
 * to 3.
 */
package DordeNor;

class DefaultConfig2  extends BaseConfig {

    public DefaultConfig2()
    {
        configure(27,4,false);
        level=3;
    }
}
