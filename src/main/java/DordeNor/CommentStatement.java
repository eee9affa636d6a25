package DordeNor;

/**
 * A MySQL executable comment sent as a statement, slash-star-! ... star-slash.
 */
public class CommentStatement extends SessionStatement {
	private final String text;

	/**
	 * @param text the comment without its delimiters, starting with !
	 */
	public CommentStatement(String text) {
		super(null);
		this.text = text;
	}

	public String getText() {
		return text;
	}


	@Override
	public Object clone() {
		CommentStatement s = new CommentStatement(text);
		s.copyFrom(this);
		return s;
	}
}
