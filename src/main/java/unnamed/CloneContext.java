package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A document: its root element, the top-level nodes it adopted in document order, and its ids.
 */
public class CloneContext extends Node
{
	public XmlElement root;

	public Vector nodes = new Vector();

	private Hashtable ids = new Hashtable();

	public void setRoot(final XmlElement root)
	{
		this.root = root;
		root.parent = this;
	}

	public void registerId(final String id, final Node node)
	{
		ids.put(id, node);
	}

	public Node lookup(final String id)
	{
		return id == null ? null : (Node) ids.get(id);
	}

	public void visit(final Node node)
	{
		node.parent = this;
		nodes.addElement(node);
	}

	public String getText()
	{
		return root.getText();
	}

	public void setText(final String text)
	{
		root.setText(text);
	}
}
