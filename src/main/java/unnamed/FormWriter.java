/*
 * Writes the XML declaration, then walks the tree recursively. Strings become escaped text, value
 * nodes become CDATA holding their uri, and elements become a start tag with attributes, their
 * children, then an end tag. A namespace declaration is written only where an element's namespace
 * differs from its parent's, and the top call compares against the empty string. A null namespace
 * counts as empty.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a node and its subtree as XML text in Shift_JIS.
 */
public final class FormWriter
{
	private Node node;

	public FormWriter(final Node node)
	{
		this.node = node;
	}

	public void write(final OutputStream out) throws IOException
	{
		final Writer writer = new OutputStreamWriter(out, "SJIS");

		writer.write("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>");
		write(writer, node, "");
		writer.flush();
	}

	private static void write(final Writer writer, final Object child, final String parentNs)
		throws IOException
	{
		if (child instanceof String)
		{
			writer.write(escape((String) child));
		}
		else if (child instanceof ValueNode)
		{
			// The uri goes into the CDATA section without escaping.
			writer.write("<![CDATA[" + ((ValueNode) child).uri + "]]>");
		}
		else if (child instanceof XmlElement)
		{
			final XmlElement element = (XmlElement) child;
			final String name = qualified(element.prefix, element.localName);
			final String ns = element.namespaceUri == null ? "" : element.namespaceUri;

			writer.write("<" + name);
			if (!ns.equals(parentNs))
			{
				// An unprefixed element gets xmlns="N", and one with prefix f gets xmlns:f="N".
				writer.write(" " + qualified(element.prefix == null ? null : "xmlns", element.prefix == null
					? "xmlns" : element.prefix) + "=\"" + escape(ns) + "\"");
			}
			for (int i = 0; i < element.attributeCount(); i++)
			{
				writer.write(" " + qualified(element.attributePrefix(i), element.attributeName(i)) + "=\""
					+ escape(element.attributeValueAt(i)) + "\"");
			}
			writer.write(">");
			for (int i = 0; i < element.childCount(); i++)
			{
				write(writer, element.childAt(i), ns);
			}
			writer.write("</" + name + ">");
		}
	}

	private static String qualified(final String prefix, final String name)
	{
		return prefix == null || prefix.length() == 0 ? name : prefix + ":" + name;
	}

	private static String escape(final String text)
	{
		final StringBuffer out = new StringBuffer();

		for (int i = 0; i < text.length(); i++)
		{
			final char c = text.charAt(i);

			// Only &, <, > and the double quote are replaced; single quotes pass through as they
			// are.
			out.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '"' ? "&quot;"
				: String.valueOf(c));
		}
		return out.toString();
	}
}
