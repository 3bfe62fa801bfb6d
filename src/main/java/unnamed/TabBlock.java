/*
 * Tabbed container that shows one child at a time beneath a row of tab labels. For the "upper" tab
 * style, measure lays out each visible tab label, records the tabs' running right edges in tabEnds
 * and reserves height for the tab strip. layoutChildren then places only the selected child below
 * that strip. grain-right and grain-left events move the selection, recompute firstVisibleTab so
 * the selected tab fits within the width, and ask the dispatcher to invalidate and repaint. paint
 * draws the strip from firstVisibleTab onward, fills the content area and paints the selected
 * child.
 */
package unnamed;

public final class TabBlock extends Container implements IndexedItem {
   private boolean focused;
   /**
    * -1 until measure sets it: to the first child whose "selected" attribute is "true" (upper
    * style only), otherwise to 0.
    */
   private int selectedIndex = -1;
   /**
    * When positive, paint draws every tab this wide instead of at its own label width.
    */
   private int tabWidth;
   /**
    * Height of the tallest tab label, never less than the default font's line height; sets the
    * height of the strip.
    */
   private int contentHeight;
   private int firstVisibleTab = 0;
   /**
    * Running right edge of each tab, counted from firstVisibleTab; entries before it stay zero
    * after measure.
    */
   private int[] tabEnds;
   private int contentEnd = 0;
   public int groupId = -1;

   public TabBlock() {
      super("tab-block");
      this.margin = 0;
      this.borderWidth = 1;
      this.padding = 2;
   }

   public final void measure(BuildContext context) {
      // Reallocated on every measure so its length matches the current child count.
      this.tabEnds = new int[this.childCount()];
      super.measure(context);
      if ("upper".equals(this.getAttribute("tab"))) {
         context.registerGroup(this.groupId, this);
         this.contentHeight = FontSpec.getDefault().getLineHeight();
         int tabEnd = this.borderWidth;

         for(int i = this.firstVisibleTab; i < this.childCount(); ++i) {
            Container tab = (Container)this.elementAt(i);
            Widget label = tab.label;
            if (this.selectedIndex < 0 && "true".equals(tab.getAttribute("selected"))) {
               this.selectedIndex = i;
            }

            label.layout(context);
            // Each tab adds its label width, padding on both sides and one border, because
            // neighbouring tabs share a border: with border 1, padding 2 and labels 30 and 40
            // wide, tabEnds becomes 36, then 81.
            tabEnd += label.getWidth() + this.padding * 2 + this.borderWidth;
            this.tabEnds[i] = tabEnd;
            if (label.getHeight() > this.contentHeight) {
               this.contentHeight = label.getHeight();
            }
         }

         // Adds the strip's height: content height, two paddings, two borders and one more
         // padding; with contentHeight 12, that is 12+4+1+1+2 = 20.
         this.height += this.contentHeight + this.padding * 2 + this.borderWidth + this.borderWidth + this.padding;
         // Bottom of the strip's inner area; getY adds the border and padding back onto it.
         this.contentEnd = this.height - this.borderWidth - this.padding;
      }

      // With no tab marked selected, the first is shown.
      if (this.selectedIndex < 0) {
         this.selectedIndex = 0;
      }

   }

   public final void layoutChildren(BuildContext context) {
      for(int i = 0; i < this.children.size(); ++i) {
         Widget selected = (Widget)this.children.elementAt(this.selectedIndex);
         // Only the selected child is positioned and laid out, directly below the current height,
         // which then grows by the child's height.
         if (i == this.selectedIndex) {
            selected.setPosition(0, this.height);
            selected.layout(context);
            this.height += selected.getHeight();
         }
      }

   }

   public final void paint(GraphicsContext graphics) {
      if (graphics.getAbsoluteY() + this.getHeight() >= 0 && graphics.getAbsoluteY() <= this.getForm().viewport.getHeight()) {
         GraphicsContext gc = graphics.copy();
         int background = gc.parseColor(this.getInheritedAttribute("background-color"));
         int x = this.margin;
         int y = this.margin;
         // Padding plus border on both sides, added to every tab's label size.
         int frame = (this.padding + this.borderWidth) * 2;
         gc.setColor(16777215);
         gc.fillRect(x, y, this.getWidth() - this.margin * 2, this.getHeight() - this.margin * 2);

         for(int i = this.firstVisibleTab; i < this.childCount(); ++i) {
            Widget tab = (Container)this.elementAt(i);
            int labelWidth = this.tabWidth > 0 ? this.tabWidth : tab.label.width;
            int labelHeight = this.contentHeight;
            // The selected tab is drawn one pixel taller and in the inherited background colour;
            // the others sit one pixel lower on white.
            if (i == this.selectedIndex) {
               gc.setOffset(x, y);
               gc.setColor(background < 0 ? 16777215 : background);
            } else {
               gc.setColor(16777215);
               --labelHeight;
               gc.setOffset(x, y + 1);
            }

            // Unselected tabs after the first are clipped one border width in on the left, so the
            // previous tab's right edge stays visible.
            int leftInset = i > 0 && i != this.selectedIndex ? this.borderWidth : 0;
            gc.clipRect(leftInset, 0, labelWidth + frame - leftInset, labelHeight + frame);
            gc.fillRect(0, 0, labelWidth + frame, labelHeight + frame);
            gc.setColor(0);
            if (this.borderWidth > 0) {
               gc.setColor(13421772);
               gc.drawLine(0, 0, labelWidth + frame - 1, 0);
               gc.setColor(3355443);
               gc.drawLine(labelWidth + frame - 1, 0, labelWidth + frame - 1, labelHeight + frame - 1);
            }

            if (this.focused && i == this.selectedIndex) {
               gc.setColor(16737894);
               gc.drawLine(0, this.borderWidth, labelWidth + this.padding * 2, this.borderWidth);
            }

            gc.translate(this.borderWidth, this.borderWidth);
            gc.clipRect(0, 0, labelWidth + this.padding * 2, labelHeight + this.padding * 2);
            gc.translate(this.borderWidth + this.padding, this.borderWidth + this.padding);
            gc.setColor(0);
            tab.label.paint(gc);
            // The next tab starts one border width early, so adjacent tabs overlap on a shared
            // edge.
            x += labelWidth + frame - this.borderWidth;
            gc.clearClip();
         }

         x = this.margin;
         // The content area starts below the strip: margin, plus content height, plus frame.
         y = this.margin + this.contentHeight + frame;
         gc.setOffset(x, y);
         gc.setColor(background < 0 ? 16777215 : background);
         gc.fillRect(0, 0, this.getWidth() - x - this.margin, this.getHeight() - y - this.margin);
         if (this.selectedIndex < 0) {
            return;
         }

         gc.setOffset(0, 0);
         // The selected child paints in a sub-context placed at getX, getY, which lies below the
         // strip.
         GraphicsContext content = gc.subContext(this.getX(), this.getY());
         Widget selected = (Widget)this.children.elementAt(this.selectedIndex);
         selected.paint(content);
      }
   }

   public final int getIndex() {
      return this.groupId;
   }

   public final void setIndex(int groupId) {
      this.groupId = groupId;
   }

   // Returns the first tab to draw so that the selected tab stays within the width
   private int computeTabWindow(boolean forward, int first, int selected) {
      // Moving forward, a selected tab that is wider than the block on its own becomes the first.
      // If its right edge passes the width, first advances until the span fits: with width 80 and
      // tabEnds 36, 81, 120, selecting index 2 from first 0 moves first to 1, then to 2 because
      // 120-36 = 84 exceeds 80, and stops since 120-81 = 39 fits.
      if (forward) {
         if (selected > 0 && this.tabEnds[selected] - this.tabEnds[selected - 1] > this.width) {
            return selected;
         } else if (this.tabEnds[selected] > this.width) {
            ++first;
            while(this.tabEnds[selected] - this.tabEnds[first - 1] > this.width) {
               ++first;
            }

            return first;
         } else {
            return first;
         }
      } else if (selected > first) {
         return first;
      } else {
         return selected;
      }
   }

   public final String[] getEventNames() {
      return new String[]{"xforms-help", "xforms-hint", "xforms-value-changed", "xforms-valid", "xforms-invalid", "xforms-readonly", "xforms-readwrite", "xforms-required", "xforms-optional", "xforms-enabled", "xforms-disabled", "xforms-in-range", "xforms-out-of-range"};
   }

   public final boolean dispatchEvent(UiEvent event) {
      return this.handleEvent(event);
   }

   public final boolean handleEvent(UiEvent event) {
      if (event.type == "xforms-model-construct-done") {
         // The event target is the BuildContext here; building happens when the model construction
         // finishes.
         this.build((BuildContext)event.target);
      } else if (event.type == "grain-right") {
         // The selection stops at the last tab, but the window is still recomputed and the view
         // still repainted.
         if (this.selectedIndex + 1 < this.childCount()) {
            ++this.selectedIndex;
         }

         this.firstVisibleTab = this.computeTabWindow(true, this.firstVisibleTab, this.selectedIndex);
         event.dispatcher.invalidate();
         event.dispatcher.repaint();
         return true;
      } else if (event.type == "grain-left") {
         if (this.selectedIndex - 1 >= 0) {
            --this.selectedIndex;
         }

         this.firstVisibleTab = this.computeTabWindow(false, this.firstVisibleTab, this.selectedIndex);
         event.dispatcher.invalidate();
         event.dispatcher.repaint();
         return true;
      } else if (event.type == "DOMFocusIn") {
         this.focused = true;
         // Scrolls so the tab strip, from getOffset() to contentEnd, is visible.
         event.dispatcher.scrollTo(0, this.getOffset(), this.contentEnd);
      } else if (event.type == "DOMFocusOut") {
         this.focused = false;
      }

      // Focus and construction events return false so other handlers can still see them; only tab
      // moves are consumed.
      return false;
   }

   public final int getY() {
      // The content top lies below the strip, at contentEnd plus border and padding.
      return this.contentEnd + this.borderWidth + this.padding;
   }
}
