/*
 * A checked exception whose only content is the message its constructor receives.
 */
package unnamed;

public final class ParseException extends Exception
{
	public ParseException(final String message)
	{
		super(message);
	}
}
