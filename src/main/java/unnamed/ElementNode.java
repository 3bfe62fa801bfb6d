/*
 * Represents a generic XML element that attaches itself to a parent element or hands itself to a
 * CloneContext, and can deep-copy itself. copy starts from createEmpty and copies every attribute,
 * registering an unprefixed id with the context under the new element. It then copies each child:
 * Node children recursively through copy(cc), and string children through setText.
 */
package unnamed;

public class ElementNode extends XmlElement
{
	public ElementNode(String tagName) {
		super(tagName);
	}

	public ElementNode(String name, String prefix, String ns) {
		super(name, prefix, ns);
	}

	/**
	 * A parent that is neither an XmlElement nor a CloneContext is ignored and nothing is
	 * attached.
	 */
	public void attachToParent(Node parent) {
		if (parent instanceof XmlElement) {
			XmlElement xmlElm = (XmlElement) parent;
			xmlElm.appendChild(this);
		}else if(parent instanceof CloneContext){
			CloneContext cc = (CloneContext)parent;
			cc.visit(this);
		}
	}

	public void applyTo(Node parent) {
	}

	public Node copy(CloneContext cc) {
		XmlElement element = createEmpty();
		if (attributes != null) {
			for (int i = 0; i < attributes.size(); ++i) {
				Attribute attr = (Attribute) attributes.elementAt(i);
				// an unprefixed id attribute is registered for the copied element
				if ("id".equals(attr.name) && attr.prefix == null) {
					cc.registerId(attr.value, element);
				}
				element.addAttribute(
					attr.name, attr.namespaceUri, attr.prefix, attr.value);
			}
		}
		for (int i = 0; i < childCount(); ++i) {
			Object o;
			if ((o = childAt(i)) instanceof Node) {
				Node c = (Node) o;
				element.appendChild(c.copy(cc));
			} else if (o instanceof String) {
				element.setText((String) o);
			}
		}
		return element;
	}

	public XmlElement createEmpty() {
		return new ElementNode(localName, prefix, namespaceUri);
	}
}
