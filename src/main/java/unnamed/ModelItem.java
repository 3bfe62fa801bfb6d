/*
 * XML element in the data instance that carries model item properties (type, readonly, required,
 * relevant, constraint, calculate) and the bindings that depend on it. Each property starts as the
 * shared PropertyValue.EMPTY and may be set only once; a second set throws. The computed and
 * relevant states are inherited from ancestor ModelItems. Every change to the children first
 * refreshes the bindings registered on this item and on all its ModelItem descendants. Copying
 * rebuilds the item with the same property objects and registers unprefixed ids with the clone
 * context.
 */
package unnamed;

import java.util.Vector;

public final class ModelItem extends XmlElement {
   public PropertyValue type;
   public PropertyValue readonly;
   public PropertyValue required;
   public PropertyValue relevant;
   public PropertyValue constraint;
   public PropertyValue calculate;
   /**
    * ExprBuilders bound to this item; addBoundItem keeps the list free of duplicates, and
    * refreshAll refreshes each one on every change to the children.
    */
   public Vector boundItems;

   public ModelItem(String localName, String prefix, String namespaceUri) {
      super(localName, prefix, namespaceUri);
      this.type = PropertyValue.EMPTY;
      this.readonly = PropertyValue.EMPTY;
      this.required = PropertyValue.EMPTY;
      this.relevant = PropertyValue.EMPTY;
      this.constraint = PropertyValue.EMPTY;
      this.calculate = PropertyValue.EMPTY;
      this.boundItems = new Vector();
   }

   public ModelItem(String localName) {
      super(localName);
      this.type = PropertyValue.EMPTY;
      this.readonly = PropertyValue.EMPTY;
      this.required = PropertyValue.EMPTY;
      this.relevant = PropertyValue.EMPTY;
      this.constraint = PropertyValue.EMPTY;
      this.calculate = PropertyValue.EMPTY;
      this.boundItems = new Vector();
   }

   public final ModelItem getParentItem() {
      // Null for a root item or for one whose parent is a plain element; this ends the upward
      // walks in isComputed and isRelevant.
      return this.parent instanceof ModelItem ? (ModelItem)this.parent : null;
   }

   public final void applyTo(Node node) {
   }

   /**
    * Appends to an XML parent; a CloneContext visits this item instead, and any other target is
    * ignored.
    */
   public final void attachToParent(Node target) {
      if (target instanceof XmlElement) {
         ((XmlElement)target).appendChild(this);
      } else if (target instanceof CloneContext) {
         ((CloneContext)target).visit(this);
      }

   }

   /**
    * True if this item has its own calculate, if any ModelItem ancestor is computed, or if its
    * readonly property is computed; the calculate check comes first, so the ancestor walk is
    * skipped when it already decides.
    */
   public final boolean isComputed() {
      if (this.calculate != PropertyValue.EMPTY) {
         return true;
      } else {
         ModelItem parentItem;
         return (parentItem = this.getParentItem()) != null && parentItem.isComputed() || this.readonly.computed;
      }
   }

   public final boolean isRequired() {
      return this.required.value;
   }

   public final boolean isRelevant() {
      ModelItem parentItem;
      // One non-relevant ancestor makes the whole subtree non-relevant, whatever this item's own
      // relevant state is.
      if ((parentItem = this.getParentItem()) != null && !parentItem.isRelevant()) {
         return false;
      } else {
         return this.relevant.state;
      }
   }

   public final void setType(PropertyValue type) {
      // Comparing by identity with EMPTY marks an unset slot; any other value already in place
      // makes the call throw, so each property can be declared once per item.
      if (this.type == PropertyValue.EMPTY) {
         this.type = type;
      } else {
         throw new RuntimeException("Duplicate Type Property!");
      }
   }

   public final void setReadonly(PropertyValue readonly) {
      if (this.readonly == PropertyValue.EMPTY) {
         this.readonly = readonly;
      } else {
         throw new RuntimeException("Duplicate Readonly Property!");
      }
   }

   public final void setRequired(PropertyValue required) {
      if (this.required == PropertyValue.EMPTY) {
         this.required = required;
      } else {
         throw new RuntimeException("Duplicate Required Property!");
      }
   }

   public final void setRelevant(PropertyValue relevant) {
      if (this.relevant == PropertyValue.EMPTY) {
         this.relevant = relevant;
      } else {
         throw new RuntimeException("Duplicate Relevant Property!");
      }
   }

   public final void setConstraint(PropertyValue constraint) {
      if (this.constraint == PropertyValue.EMPTY) {
         this.constraint = constraint;
      } else {
         throw new RuntimeException("Duplicate Constraint Property!");
      }
   }

   public final void setCalculate(PropertyValue calculate) {
      if (this.calculate == PropertyValue.EMPTY) {
         this.calculate = calculate;
      } else {
         throw new RuntimeException("Duplicate Calculate Property!");
      }
   }

   public final Node copy(CloneContext context) {
      XmlElement copy = this.createCopy();
      if (this.attributes != null) {
         for(int i = 0; i < this.attributes.size(); ++i) {
            Attribute attribute = (Attribute)this.attributes.elementAt(i);
            // Only unprefixed id attributes are registered, mapping the id value to the new copy.
            if ("id".equals(attribute.name) && attribute.prefix == null) {
               context.registerId(attribute.value, copy);
            }

            copy.addAttribute(attribute.name, attribute.namespaceUri, attribute.prefix, attribute.value);
         }
      }

      for(int i = 0; i < this.childCount(); ++i) {
         Object child;
         // Element children are copied recursively; string children become the copy's text through
         // setText.
         if ((child = this.childAt(i)) instanceof Node) {
            copy.appendChild(((Node)child).copy(context));
         } else if (child instanceof String) {
            copy.setText((String)child);
         }
      }

      return copy;
   }

   public final XmlElement createCopy() {
      // The property objects are shared with the original, not duplicated. The setters accept them
      // because a new item holds only EMPTY.
      ModelItem copy = new ModelItem(super.localName, super.prefix, super.namespaceUri);
      copy.setType(this.type);
      copy.setReadonly(this.readonly);
      copy.setRequired(this.required);
      copy.setRelevant(this.relevant);
      copy.setCalculate(this.calculate);
      copy.setConstraint(this.constraint);
      return copy;
   }

   public final void addBoundItem(ExprBuilder item) {
      if (!this.boundItems.contains(item)) {
         this.boundItems.addElement(item);
      }

   }

   /**
    * Refreshes this item's bindings, then recurses into ModelItem children only; null and
    * non-ModelItem children are skipped.
    */
   private void refreshAll() {
      int i;
      for(i = 0; i < this.boundItems.size(); ++i) {
         ((ExprBuilder)this.boundItems.elementAt(i)).refresh();
      }

      for(i = 0; i < this.childCount(); ++i) {
         XmlElement child;
         if (this.elementAt(i) != null && (child = this.elementAt(i)) instanceof ModelItem) {
            ((ModelItem)child).refreshAll();
         }
      }

   }

   public final XmlElement insertChild(int index, Node node) {
      // The refresh runs before the superclass applies the change, so bindings are refreshed
      // against the children as they were before it; every mutator below follows the same order.
      this.refreshAll();
      return super.insertChild(index, node);
   }

   public final XmlElement appendChild(Node node) {
      this.refreshAll();
      return super.appendChild(node);
   }

   public final XmlElement appendText(String text) {
      this.refreshAll();
      return super.appendText(text);
   }

   public final void removeChildAt(int index) {
      this.refreshAll();
      super.removeChildAt(index);
   }

   public final void removeChild(Node node) {
      this.refreshAll();
      super.removeChild(node);
   }

   public final void setChildren(Vector children) {
      this.refreshAll();
      super.setChildren(children);
   }
}
