/*
 * Builds a select control's Item list from the model nodes its binding selects, and writes the
 * selection back into a model item. buildContent makes one Item per bound node and reuses the Item
 * from the previous build for the same node through itemIndex. Labels come from nameSource, and
 * values come from valueSource or else fallbackSource. writeSelection either appends copies of the
 * selected items' nodes to the target, tracked in copies, or joins the selected values into the
 * target's text. valueSource and fallbackSource exclude each other, and whichever setter runs
 * first wins.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ItemSet extends BoundElement implements ItemSource {
	private BoundElement valueSource;
	public BoundElement nameSource;
	private BoundElement fallbackSource;
	/**
	 * Null until the first build.
	 */
	private Item[] items;
	/**
	 * Maps each Item to the node copy it placed in the target, so later writes can remove it.
	 */
	private Hashtable copies;
	/**
	 * Maps each bound model node to its Item from the last build; it is rebuilt every pass, so
	 * unbound nodes drop out.
	 */
	private Hashtable itemIndex;

	public ItemSet() {
		super("itemset");
		this.copies = new Hashtable();
		this.itemIndex = new Hashtable();
	}

	public final void buildContent(BuildContext cc) {
		if(this.getBoundNodes() == null || this.getBoundNodes().length == 0) {
			// An empty binding gives an empty array rather than null and leaves itemIndex
			// unchanged.
			this.items = new Item[0];
			return;
		}
		Node[] itemNodes = this.getBoundNodes();
		Hashtable newIndex = new Hashtable();
		Vector itemsAccumulator = new Vector(itemNodes.length);
		int i = 0;
		while(i < itemNodes.length) {
			// pushNode and pop bracket each item, so its name and value evaluate against
			// that node.
			cc.pushNode(itemNodes[i]);
			ValueElement nameElement = null;
			ValueElement valElement = null;
			Item item;
			// A node seen in the last build keeps its Item and elements, so its selected flag
			// survives the rebuild.
			if(itemIndex.containsKey(itemNodes[i])) {
				item = (Item)itemIndex.get(itemNodes[i]);
				nameElement = (ValueElement)item.nameSource;
				valElement = (ValueElement)item.valueSource;
			} else { 
				item = new Item();
				if(this.nameSource != null) {
					nameElement = new ValueElement("name");
					// The new element copies the source's binding and is seeded with the source's
					// current text.
					nameElement.setBinding("ref", this.nameSource.binding);
					nameElement.value = this.nameSource.getText();
				}
				// With neither source set, the value element stays unbound.
				valElement = new ValueElement("value");
				if(this.valueSource != null) {
					valElement.setBinding("ref",
						this.valueSource.binding);
					valElement.value = this.valueSource.getText();
				}else if(this.fallbackSource != null){
					valElement.setBinding("ref",
						this.fallbackSource.binding);
					valElement.value = this.fallbackSource.getText();
				}
				// Use value as name
				if(nameElement == null) {
					nameElement = new ValueElement("name");
					nameElement.setBinding("ref",
						valElement.binding);
					nameElement.value = valElement.getText();
				}
				// Bindings are refreshed once, when the elements are made; build below runs for
				// every item on each pass.
				nameElement.refreshBindings();
				valElement.refreshBindings();
			}
			/* build */
			nameElement.build(cc);
			valElement.build(cc);
			item.nameSource = nameElement;
			item.valueSource = valElement;
			itemsAccumulator.addElement(item);
			newIndex.put(itemNodes[i], item);
			cc.pop();
			++i;
		}
		this.items = new Item[itemsAccumulator.size()];
		itemsAccumulator.copyInto(this.items);
		this.itemIndex = newIndex;
	}

	public final void applyTo(Node parent) {}

	public final void attachToParent(Node parent) {
		if(parent instanceof SelectControl) {
			// The set also registers itself as the control's itemSource.
			this.parent = parent;
			((SelectControl)parent).visit(this);
			((SelectControl)parent).itemSource = this;
		}
	}

	/**
	 * Writes the current selection into target, and does nothing before the first build.
	 */
	public final void writeSelection(ModelItem target) {
		if(this.items == null) {
			return;
		}
		if(this.fallbackSource != null) {
			// The copies of items that a rebuild dropped are removed as well.
			Vector kept = new Vector(this.items.length);
			for(int i = 0; i < this.items.length; ++i) {
				kept.addElement(this.items[i]);
			}
			for(Enumeration e = copies.keys(); e.hasMoreElements();) {
				Object element = e.nextElement();
				if(!kept.contains(element)) {
					target.removeChild((Node)copies.remove(element));
				}
			}
			// Every old copy is removed and a fresh one is appended for each selected item, so the
			// target ends with one copy per selected item, in item order.
			for(int i = 0; i < this.items.length; ++i) {
				Item element = this.items[i];
				Node itemNode = element.valueSource.getBoundNode();
				if(copies.containsKey(element)) {
					target.removeChild((Node)copies.get(element));
					copies.remove(element);
				}
				if(element.selected) {
					Node nodeCopy = itemNode.copy(itemNode.getContext());
					copies.put(element, nodeCopy);
					target.appendChild(nodeCopy);
				}
			}
			// The selection is held in child nodes here, so the target's own text is cleared.
			target.setText("");
		} else if(this.valueSource != null) {
			// Selected values are joined into the target's text.
			Vector itemValues = new Vector();
			for(int i = 0; i < this.items.length; ++i) {
				Item element = this.items[i];
				if(element.selected) {
					itemValues.addElement(element.getValue());
				}
			}
			// For example, with items "a", "b", "c" and only "a" and "c" selected, joinStrings
			// receives "a", "c".
			target.setText(SelectControl.joinStrings(itemValues));
		}
	}

	public final void reset() {
		// Only the selected flags change; copies and the target stay as they are until the next
		// writeSelection.
		for(int i = 0; i < this.items.length; ++i) {
			this.items[i].selected = false;
		}
	}

	public final Item getItem(int index) {
		return this.items[index];
	}

	public final Item[] getItems() {
		return this.items;
	}

	public final void setFallbackSource(BoundElement src) {
		if(this.valueSource != null) {
			return;
		}
		this.fallbackSource = src;
	}

	public final void setValueSource(BoundElement el) {
		if(this.fallbackSource != null) {
			return;
		}
		this.valueSource = el;
	}
}
