/*
 * Bound element holding a literal value that it hands to a target according to its own local name.
 * A label becomes a TextRun label on a FormControl or ItemVisitor; name and value register this
 * element as the source on an Item or ItemSet; copy sets an ItemSet's fallback source. getText
 * returns the bound node's text when bound and the stored literal otherwise.
 */
package unnamed;

public final class ValueElement extends BoundElement {
   public String value;

   public ValueElement(String name) {
      super(name);
   }

   public final void setText(String value) {
      // Stores the literal instead of adding child text, so getText can fall back to it.
      this.value = value;
   }

   /**
    * Never attaches to a parent; this element takes effect only on targets passed to applyTo.
    */
   public final void attachToParent(Node parent) {
   }

   public final void applyTo(Node target) {
      // A local name or target type that matches no branch does nothing.
      if ("label".equals(super.localName)) {
         if (target instanceof FormControl) {
            TextRun label = new TextRun(this.value);
            ((FormControl)target).setLabel(label);
            return;
         }

         if (target instanceof ItemVisitor) {
            TextRun label = new TextRun(this.value);
            ((ItemVisitor)target).setLabel(label);
            return;
         }
      } else if ("name".equals(super.localName)) {
         if (target instanceof Item) {
            ((Item)target).nameSource = this;
            return;
         }

         if (target instanceof ItemSet) {
            ((ItemSet)target).nameSource = this;
            return;
         }
      } else if ("value".equals(super.localName)) {
         if (target instanceof Item) {
            ((Item)target).valueSource = this;
            return;
         }

         if (target instanceof ItemSet) {
            ((ItemSet)target).setValueSource(this);
            return;
         }
      } else if ("copy".equals(super.localName) && target instanceof ItemSet) {
         ((ItemSet)target).setFallbackSource(this);
      }

   }

   public final String getText() {
      return this.getBoundNode() == null?this.value:this.getBoundValue();
   }

   /**
    * No content to build; build still pushes and pops the binding context around this call.
    */
   public final void buildContent(BuildContext context) {
   }
}
