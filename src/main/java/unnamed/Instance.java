package unnamed;

import java.util.Hashtable;

/**
 * Instance data of a model (tag "instance"). Its data root is its first element child.
 */
public final class Instance extends ElementNode
{
	/**
	 * Data that replaces the current data at the next rebuild.
	 */
	public CloneContext source;

	private Hashtable initialValues = new Hashtable();

	public Instance()
	{
		super("instance");
	}

	public void setData(final String name, final String value)
	{
		initialValues.put(name, value == null ? "" : value);
	}

	/**
	 * Gives each field of the data root its initial value back.
	 */
	public void reset()
	{
		final XmlElement root = getDataRoot();

		for (int i = 0; root != null && i < root.childCount(); i++)
		{
			final XmlElement field = root.elementAt(i);

			if (field != null && initialValues.containsKey(field.localName))
			{
				field.setText((String) initialValues.get(field.localName));
			}
		}
	}

	public FormModel getModel()
	{
		return (FormModel) parent;
	}

	public XmlElement getDataRoot()
	{
		for (int i = 0; i < childCount(); i++)
		{
			if (elementAt(i) != null)
			{
				return elementAt(i);
			}
		}
		return null;
	}
}
