/*
 * Package-private AbstractRequest subclass adding nothing; all behaviour is inherited.
 */
package DordeNor;

class RequestBase extends AbstractRequest {
}
