/*
 * Holds one choice of a select list: the bound elements that supply its label and value, and a
 * selected flag. It attaches by passing itself to an ItemVisitor or a SelectControl parent.
 */
package unnamed;

public final class Item extends XmlElement {
	public BoundElement nameSource;
	public BoundElement valueSource;
	public boolean selected;

	public Item() {
		super("item");
	}
	
	public final void attachToParent(Node visitor) {
		if(visitor instanceof ItemVisitor) {
			((ItemVisitor)visitor).visit(this);
		}else if(visitor instanceof SelectControl) {
			((SelectControl) visitor).visit(this);
		}
	}

	public final void applyTo(Node parent) {}

	public final String getLabel() {
		return this.nameSource.getText();
	}

	public final String getValue() {
		return this.valueSource.getText();
	}
	
}
