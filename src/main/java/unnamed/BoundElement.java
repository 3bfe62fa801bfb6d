/*
 * Base for form elements that tie themselves to data nodes, either through a shared PropertyValue
 * named by a "bind" attribute or through their own ExprBuilder. build resolves the bind reference
 * first. When there is none and a binding exists, build pushes the optional model and the first
 * bound node onto the BuildContext, lets the subclass build its content, then pops them in
 * reverse. getBoundNodes prefers the bind reference over nodes found by Binder, and the value
 * getter and setter act on the first of those nodes. refreshBindings walks the child tree and
 * refreshes each binding.
 */
package unnamed;

public abstract class BoundElement extends ElementNode {
   /**
    * The element's own binding expression; node lookup ignores it whenever bindRef is set.
    */
   public ExprBuilder binding;
   public Node currentNode;
   /**
    * Nodes Binder found for a nodeset binding; stays null otherwise, and then getBoundNodes
    * returns an empty array.
    */
   public Node[] boundNodes;
   /**
    * Shared source of bound nodes, resolved from the "bind" attribute by resolveBind; when set it
    * takes precedence over binding.
    */
   public PropertyValue bindRef;

   public BoundElement(String name) {
      super(name);
   }

   public void build(BuildContext context) {
      this.resolveBind(context);
      // A bind reference already supplies the nodes, so context pushing only happens for an
      // element's own binding.
      if (this.bindRef == null && this.binding != null) {
         // The "model" attribute names a model by id; when lookup finds nothing, the context's
         // current model stays in force.
         FormModel formModel = (FormModel)context.lookup(this.getAttribute("model"));
         if (formModel != null) {
            context.pushModel(formModel);
         }

         if (!this.binding.hasNodeset()) {
            context.pushNode(this.getBoundNode());
         } else {
            // The context's current nodeset is the node the binding expression is evaluated
            // against.
            this.currentNode = context.getNodeset();
            this.boundNodes = Binder.bind(this.currentNode, this.binding).getNodes();
            context.pushNode(this.getBoundNode());
         }

         this.buildContent(context);
         // Pops run in reverse order of the pushes, node first and then model, so nested elements
         // built inside buildContent see this element's node as their context.
         context.pop();
         if (formModel != null) {
            context.popModel();
         }

      } else {
         this.buildContent(context);
      }
   }

   public abstract void buildContent(BuildContext context);

   public void refreshBindings() {
      if (this.binding != null) {
         this.binding.refresh();
      }

      // Recurses only into BoundElement children; other children and their subtrees are skipped.
      for(int i = 0; i < this.childCount(); ++i) {
         if (this.elementAt(i) instanceof BoundElement) {
            ((BoundElement)this.elementAt(i)).refreshBindings();
         }
      }

   }

   /**
    * Throws RuntimeException when the id is not found in the context or names something other than
    * a PropertyValue; with no "bind" attribute, bindRef is left unchanged.
    */
   public void resolveBind(BuildContext context) {
      String bindId;
      if ((bindId = this.getAttribute("bind")) != null) {
         Node bound;
         if ((bound = context.lookup(bindId)) != null && bound instanceof PropertyValue) {
            this.bindRef = (PropertyValue)bound;
         } else {
            throw new RuntimeException("xforms-binding-exception: id=" + bindId);
         }
      }
   }

   public final Node getBoundNode() {
      // Null when there are no bound nodes, for example with no binding at all, or with a binding
      // that has no nodeset.
      return this.getBoundNodes().length == 0 ? null : this.getBoundNodes()[0];
   }

   public final Node[] getBoundNodes() {
      if (this.bindRef != null) {
         return this.bindRef.getBoundNodes();
      } else {
         return this.binding != null && this.boundNodes != null ? this.boundNodes : new Node[0];
      }
   }

   /**
    * Reparents the binding under this element, so a cloned binding belongs to its copy.
    */
   public void setBinding(String name, ExprBuilder binding) {
      this.binding = binding;
      if (binding != null) {
         binding.parent = this;
      }

   }

   public final String getBoundValue() {
      // Returns an empty string when unbound, never null.
      return this.getBoundNode() == null ? "" : this.getBoundNode().getText();
   }

   public final void setBoundValue(String value) {
      // Writes are silently dropped when there is no bound node.
      if (this.getBoundNode() == null) {
         return;
      }

      this.getBoundNode().setText(value);
   }

   public Node copy(CloneContext context) {
      BoundElement copy = (BoundElement)super.copy(context);
      // The binding is copied through the same CloneContext and handed to setBinding, so the copy
      // owns its own binding instead of the original's.
      if (this.binding != null) {
         ExprBuilder bindingCopy = (ExprBuilder)this.binding.copy(context);
         copy.setBinding(bindingCopy.getAttribute("name"), bindingCopy);
      }

      return copy;
   }
}
