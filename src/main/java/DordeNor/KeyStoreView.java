package DordeNor;

public interface KeyStoreView extends StoreBase
{    
}
