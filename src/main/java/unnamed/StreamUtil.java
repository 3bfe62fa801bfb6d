/*
 * Parses a whole XML string with kXML in the constructor and buffers every event as an Event
 * record, so callers can step through them with next and read the current one through the
 * accessors. Adjacent text pieces are merged into one text event, and comments, processing
 * instructions and the doctype are skipped. childCountAt looks ahead from any start tag without
 * moving the cursor and leaves the direct children's names and texts in a shared list, which
 * childName and childValue read until the next call. readString is a separate helper that turns a
 * byte stream into a string.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A pull parser over a whole document, read at once into a list of events so that it can look
 * ahead. Event types: 0 start of document, 1 end, 2 start tag, 3 end tag, 4 text (whitespace-only
 * text dropped), 5 value node (a CDATA section).
 */
public final class StreamUtil
{
	public int eventType;

	public String text;

	/**
	 * Index of the current event.
	 */
	public int currentPosition;

	/**
	 * Every buffered event in document order; currentPosition indexes into it.
	 */
	private Vector events = new Vector();

	private Event current;

	/**
	 * Pairs of name and text for the direct children found by the last childCountAt call; each
	 * call clears them.
	 */
	private Vector children = new Vector();

	private static final class Event
	{
		int type;

		String name;

		String prefix;

		String namespace;

		String text;

		/**
		 * Four strings per attribute: name, namespace, prefix, value. End tags get an empty array,
		 * other events keep null.
		 */
		String[] attributes;
	}

	public StreamUtil(final String document) throws ParseException
	{
		final KXmlParser parser = new KXmlParser();

		try
		{
			// With namespaces processed, getName gives the local name and getNamespace the
			// resolved URI.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(document));
			final StringBuffer pending = new StringBuffer();

			// nextToken, unlike next, reports comments, entity references and CDATA sections as
			// separate tokens, which the branches below sort out.
			for (int type = parser.getEventType();; type = parser.nextToken())
			{
				// Text is gathered rather than emitted, so "a &amp; b" becomes one text event
				// instead of three.
				if (type == XmlPullParser.TEXT || type == XmlPullParser.ENTITY_REF
					|| type == XmlPullParser.IGNORABLE_WHITESPACE)
				{
					pending.append(parser.getText());
					continue;
				}
				if (type == XmlPullParser.COMMENT || type == XmlPullParser.PROCESSING_INSTRUCTION
					|| type == XmlPullParser.DOCDECL)
				{
					continue;
				}
				// Pending text is flushed before any other event. The whitespace check trims, but
				// the stored text is kept untrimmed.
				if (pending.toString().trim().length() > 0)
				{
					add(4, null, pending.toString());
				}
				pending.setLength(0);
				if (type == XmlPullParser.START_DOCUMENT)
				{
					add(0, null, null);
				}
				else if (type == XmlPullParser.END_DOCUMENT)
				{
					add(1, null, null);
					// The end of the document is the loop's way out.
					break;
				}
				else if (type == XmlPullParser.CDSECT)
				{
					add(5, null, parser.getText());
				}
				else
				{
					final Event event = add(type == XmlPullParser.START_TAG ? 2 : 3, parser, null);
					final int count = type == XmlPullParser.START_TAG ? parser.getAttributeCount() : 0;

					event.attributes = new String[count * 4];
					for (int i = 0; i < count; i++)
					{
						event.attributes[i * 4] = parser.getAttributeName(i);
						event.attributes[i * 4 + 1] = parser.getAttributeNamespace(i);
						event.attributes[i * 4 + 2] = parser.getAttributePrefix(i);
						event.attributes[i * 4 + 3] = parser.getAttributeValue(i);
					}
				}
			}
		}
		catch (final XmlPullParserException e)
		{
			throw new ParseException(e.getMessage());
		}
		catch (final IOException e)
		{
			throw new ParseException(e.toString());
		}
		// Starting at -1 lets next land on event 0, the start of the document, so current is set
		// before any accessor runs.
		currentPosition = -1;
		next();
	}

	private Event add(final int type, final XmlPullParser parser, final String text)
	{
		final Event event = new Event();

		event.type = type;
		event.text = text;
		if (parser != null)
		{
			event.name = parser.getName();
			event.prefix = parser.getPrefix();
			event.namespace = parser.getNamespace();
		}
		events.addElement(event);
		return event;
	}

	public static String readString(final InputStream in, final String encoding) throws IOException
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];

		for (int n; (n = in.read(buffer)) > 0;)
		{
			bytes.write(buffer, 0, n);
		}
		// The bytes are decoded only once all are read, so a multi-byte character split across two
		// buffer reads stays whole.
		return new String(bytes.toByteArray(), encoding);
	}

	public int next()
	{
		// At the last event the position stays put, so further calls keep returning the end of the
		// document instead of running past the list.
		if (currentPosition + 1 < events.size())
		{
			currentPosition++;
		}
		current = (Event) events.elementAt(currentPosition);
		eventType = current.type;
		text = current.text;
		return eventType;
	}

	public String readValue()
	{
		return current.text;
	}

	public String localName()
	{
		return current.name;
	}

	public String prefix()
	{
		return current.prefix;
	}

	public String namespaceUri()
	{
		return current.namespace;
	}

	public int attributeCount()
	{
		return current.attributes == null ? 0 : current.attributes.length / 4;
	}

	public String attributeName(final int i)
	{
		return current.attributes[i * 4];
	}

	public String attributeNamespace(final int i)
	{
		return current.attributes[i * 4 + 1];
	}

	public String attributePrefix(final int i)
	{
		return current.attributes[i * 4 + 2];
	}

	public String attributeValue(final int i)
	{
		return current.attributes[i * 4 + 3];
	}

	/**
	 * Counts the child elements of the start tag at the position, and keeps their names and texts
	 * for childName and childValue.
	 */
	public int childCountAt(final int position)
	{
		children.removeAllElements();
		if (position >= events.size() || ((Event) events.elementAt(position)).type != 2)
		{
			return 0;
		}
		int depth = 0;

		// Depth is 0 between direct children, and the parent's end tag takes it to -1, which ends
		// the scan. For <a><b>x</b><c/></a> from a: b is added, x becomes b's text, c is added,
		// and the count is 2.
		for (int i = position + 1; depth >= 0 && i < events.size(); i++)
		{
			final Event event = (Event) events.elementAt(i);

			if (event.type == 2 && depth++ == 0)
			{
				// A child without text keeps "". Text nested deeper is ignored, and if a child has
				// several text events, the last one wins.
				children.addElement(new String[] { event.name, "" });
			}
			else if (event.type == 3)
			{
				depth--;
			}
			else if (event.type == 4 && depth == 1)
			{
				((String[]) children.lastElement())[1] = event.text;
			}
		}
		return children.size();
	}

	public String childName(final int i)
	{
		return ((String[]) children.elementAt(i))[0];
	}

	public String childValue(final int i)
	{
		return ((String[]) children.elementAt(i))[1];
	}
}
