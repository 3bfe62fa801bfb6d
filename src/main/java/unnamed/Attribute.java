/*
 * Holds one attribute's local name, namespace URI, prefix and value as plain public fields.
 */
package unnamed;

public final class Attribute
{
	public String name;

	public String namespaceUri;

	public String prefix;

	public String value;

	public Attribute(final String name, final String ns, final String prefix, final String value)
	{
		this.name = name;
		namespaceUri = ns;
		this.prefix = prefix;
		this.value = value;
	}
}
