/*
 * Builds a mutable XML element tree. The children vector mixes Node objects with plain String
 * text, attributes holds Attribute records found by name and namespace, and extraAttributes holds
 * separate name/value pairs. Every vector is created on first insert. Until then the count methods
 * return 0, while the indexed accessors throw IndexOutOfBoundsException. Insert methods return
 * this for chaining, and inserting a node sets its parent to this element. Text reads and writes
 * use only the first String child.
 */
package unnamed;

import java.util.Vector;

public abstract class XmlElement extends Node
{

	/**
	 * With this null prefix, toString prints the qualified name as "null:" followed by the local
	 * name.
	 */
	public static final String defaultPrefix = null;

	public String localName;

	public String prefix;

	public String namespaceUri;

	/**
	 *
	 * Child nodes and text strings.
	 */
	public Vector children;

	/**
	 *
	 * All attributes.
	 */
	public Vector attributes;

	public Vector extraAttributes;

	public XmlElement(final String name)
	{
		this(name, defaultPrefix, "");
	}

	public XmlElement(final String name, final String prefix, final String ns)
	{
		localName = name;
		this.prefix = prefix;
		namespaceUri = ns;
	}

	public String toString()
	{
		final String name = getClass().getName();
		String s = name + "[namespaceUri=" + namespaceUri + " qname=" + prefix + ":"
			+ localName + "]";

		if (children != null)
		{
			s += "children=" + children.size();
		}
		return s;
	}

	public void setChildren(final Vector children)
	{
		this.children = children;
	}

	public XmlElement appendChild(final Node node)
	{
		return insertChild(-1, node);
	}

	/**
	 * A negative index appends; otherwise the node goes before the child now at index, which must
	 * lie between 0 and childCount.
	 */
	public XmlElement insertChild(final int index, final Node node)
	{
		if (children == null)
			children = new Vector();

		if (index < 0)
		{
			children.addElement(node);
		}
		else
		{
			children.insertElementAt(node, index);
		}
		node.parent = this;

		return this;
	}

	public final int childCount()
	{
		if (children == null)
			return 0;

		return children.size();
	}

	public final Object childAt(final int index)
	{
		if (children == null)
			throw new IndexOutOfBoundsException(String.valueOf(index));

		return children.elementAt(index);
	}

	public final Node nodeAt(final int index)
	{
		final Object obj;

		// Gives null when the child at index is a text String rather than a Node.
		return (obj = childAt(index)) instanceof Node ? (Node) obj : null;
	}

	public final XmlElement elementAt(final int index)
	{
		if (children == null)
			throw new IndexOutOfBoundsException(String.valueOf(index));

		final Object obj = children.elementAt(index);

		// Gives null for text children and for Nodes that are not XmlElements.
		if (obj != null && obj instanceof XmlElement)
		{
			return (XmlElement) obj;
		}
		return null;
	}

	/**
	 * Each call adds a separate String child, so two calls give two strings, and getText returns
	 * only the first of them.
	 */
	public XmlElement appendText(final String text)
	{
		if (children == null)
			children = new Vector();

		children.addElement(text);

		return this;
	}

	public void removeChildAt(final int index)
	{
		if (children == null)
			throw new IndexOutOfBoundsException(String.valueOf(index));

		children.removeElementAt(index);

	}

	public void removeChild(final Node node)
	{
		if (children == null)
			return;

		children.removeElement(node);

	}

	public final int attributeCount()
	{

		return attributes == null ? 0 : attributes.size();
	}

	public final String attributeName(final int index)
	{
		if (attributes == null)
			throw new IndexOutOfBoundsException(String.valueOf(index));

		return ((Attribute) attributes.elementAt(index)).name;
	}

	public final String attributeValueAt(final int index)
	{
		if (attributes == null)
			throw new IndexOutOfBoundsException(String.valueOf(index));

		return ((Attribute) attributes.elementAt(index)).value;
	}

	public final String attributePrefix(final int index)
	{
		if (attributes == null)
			throw new IndexOutOfBoundsException(String.valueOf(index));

		return ((Attribute) attributes.elementAt(index)).prefix;
	}

	public final String getAttribute(final String name)
	{
		final int index;
		// Matches only attributes whose namespace equals "", so an attribute stored with a null
		// namespace is not found here.
		return (index = indexOfAttribute(name, 0)) < 0 ? null : attributeValueAt(index);
	}

	public final String getAttributeNs(final String name, final String ns)
	{
		final int index;
		return (index = findAttribute(name, ns, 0)) < 0 ? null : attributeValueAt(index);
	}

	public final String getInheritedAttribute(final String name)
	{
		String value;

		// Climbs through getParent from this element and returns the nearest value. For example,
		// an attribute on the grandparent is used when neither this element nor its parent sets
		// it.
		for (XmlElement element = this; element != null; element = element.getParent())
		{
			if ( (value = element.getAttribute(name)) != null)
				return value;
		}
		return null;
	}

	public final int getInheritedIntAttribute(final String name, final int defaultValue)
	{
		String value;
		// The default applies only when no ancestor has the attribute; a value that is present but
		// not numeric makes Integer.parseInt throw NumberFormatException.
		return (value = getInheritedAttribute(name)) == null ? defaultValue : Integer
			.parseInt(value);
	}

	public final int getIntAttribute(final String name, final int defaultValue)
	{
		String value;
		return (value = getAttribute(name)) == null ? defaultValue : Integer.parseInt(value);
	}

	public final XmlElement addAttribute(final String name, final String ns, final String prefix,
		final String value)
	{
		insertAttribute(-1, name, ns, prefix, value);

		return this;
	}

	/**
	 * Inserts an attribute at the given index via addAttributeAt.
	 */
	public final XmlElement insertAttribute(final int index, final String name, final String ns,
		final String prefix, final String value)
	{
		addAttributeAt(index, new Attribute(name, ns, prefix, value));

		return this;

	}

	public final void addAttributeAt(final int i, final Attribute a)
	{
		if (attributes == null)
			attributes = new Vector();

		// A negative index appends, so attributes keep their insertion order and lookups return
		// the first one added.
		if (i < 0)
		{
			attributes.addElement(a);
		}
		else
		{
			attributes.insertElementAt(a, i);
		}
	}

	public final int indexOfAttribute(final String name, final int from)
	{
		return findAttribute(name, "", from);
	}

	public final int findAttribute(final String name, final String ns, final int from)
	{
		if (attributes == null)
			return -1;

		for (int i = 0; i < attributes.size(); i++)
		{
			final Attribute a = (Attribute) attributes.elementAt(i);

			if (a.name.equals(name))
			{
				// Identity comparison lets a null ns match attributes with a null namespace; the
				// equals check below covers equal but distinct strings.
				if (a.namespaceUri == ns)
					return i;
				
				if (ns != null && ns.equals(a.namespaceUri))
					return i;
			}
		}
		return -1;
	}

	public final void addExtraAttribute(final String name, final String value)
	{
		if (extraAttributes == null)
			extraAttributes = new Vector();

		extraAttributes.addElement(new ExtraAttribute(name, value));
	}

	public final String extraName(final int i)
	{
		if (extraAttributes == null)
			throw new IndexOutOfBoundsException(String.valueOf(i));

		return ((ExtraAttribute) extraAttributes.elementAt(i)).name;
	}

	public final String extraValue(final int i)
	{
		if (extraAttributes == null)
			throw new IndexOutOfBoundsException(String.valueOf(i));

		return ((ExtraAttribute) extraAttributes.elementAt(i)).value;
	}

	public final int extraCount()
	{
		return extraAttributes == null ? 0 : extraAttributes.size();
	}

	public final Attribute[] attributesArray()
	{
		// Returns a new array sized to the current count; it is empty when no attribute was ever
		// added.
		final Attribute[] array = new Attribute[attributes == null ? 0 : attributes.size()];

		if (attributes != null)
			attributes.copyInto(array);

		return array;
	}

	public final ExtraAttribute[] extraAttributesArray()
	{
		if (extraAttributes == null)
			return new ExtraAttribute[0];

		final ExtraAttribute[] array = new ExtraAttribute[extraAttributes.size()];

		extraAttributes.copyInto(array);

		return array;

	}

	public String getText()
	{
		// Returns the first String child and ignores later ones: children [node, "a", "b"] give
		// "a". Gives "" when there is no text child.
		for (int i = 0; i < childCount(); i++)
		{
			final Object obj;

			if ( (obj = childAt(i)) instanceof String)
			{
				return (String) obj;
			}
		}
		return "";
	}

	public void setText(final String text)
	{
		// Replaces the first String child in place, so its position among the node children is
		// kept; text is appended only when no String child exists yet.
		for (int i = 0; i < childCount(); i++)
		{
			final Object obj;

			if ( (obj = childAt(i)) instanceof String)
			{
				children.setElementAt(text, i);
				return;
			}
		}
		appendText(text);
	}

	/**
	 * Name/value pair kept in extraAttributes.
	 */
	private static final class ExtraAttribute
	{
		public String name;

		public String value;

		ExtraAttribute(final String name, final String value)
		{
			this.name = name;
			this.value = value;
		}
	}

}
