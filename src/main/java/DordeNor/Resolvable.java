package DordeNor;

/**
 * A node that resolves what it refers to against a backend before it is evaluated.
 */
interface Resolvable {

	void resolve(Backend backend) throws Exception;
}
