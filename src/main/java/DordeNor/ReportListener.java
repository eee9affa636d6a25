package DordeNor;

import java.util.EventListener;

/**
 * Base of the listeners that are reported to.
 */
public interface ReportListener extends EventListener
{
}
