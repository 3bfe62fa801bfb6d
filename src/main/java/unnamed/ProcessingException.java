package unnamed;

/**
 * A known failure of loading, reported with its code.
 */
public final class ProcessingException extends Exception
{
	public int code;

	public ProcessingException(final int code)
	{
		super("code " + code);
		this.code = code;
	}
}
