package DordeNor;

public interface ExtendedFunction extends BaseFunction {
	
}
