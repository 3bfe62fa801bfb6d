/*
 * Push-button form control. It sizes itself around its label, draws a bordered box plus an extra
 * outline while its container has it focused, and consumes DOMActivate events.
 */
package unnamed;

public final class ButtonControl extends FormControl {
   private boolean pressed;
   /**
    * Shared single-space label used until another is set, so a new button still has a measurable
    * width and height.
    */
   private static final TextRun spaceText = new TextRun(" ");

   public ButtonControl() {
      super("button");
      this.margin = 1;
      this.borderWidth = 1;
      this.padding = 2;
      this.label = spaceText;
   }

   public final void measure(BuildContext context) {
      super.measure(context);
      // A negative width falls back to the label's width; the width is then raised to at least 4,
      // and the height to at least the label's height.
      if (this.width < 0) {
         this.width = this.label.getWidth();
      }

      if (this.width < 4) {
         this.width = 4;
      }

      if (this.height < this.label.getHeight()) {
         this.height = this.label.getHeight();
      }

   }

   public final void paint(GraphicsContext graphics) {
      // Skips painting when the button lies wholly above the top of the viewport or below its
      // bottom edge.
      if (graphics.getAbsoluteY() + this.getHeight() >= 0 && graphics.getAbsoluteY() <= this.getForm().viewport.getHeight()) {
         graphics.setBorder(this.borderWidth, 10066329, 13421772, 3355443, this.pressed);
         // The box covers content plus padding and border on both sides: with the defaults and a
         // 20 by 10 content area it is 20+(2+1)*2 = 26 by 16, offset by the margin.
         graphics.drawBox(this.margin, this.margin, this.width + (this.padding + this.borderWidth) * 2, this.height + (this.padding + this.borderWidth) * 2);
         if (this.getContainer().isFocusedChild(this)) {
            graphics.setColor(16737894);
            graphics.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
         }

         graphics.setColor(0);
         // Clipping to the content width keeps a long label inside the box.
         graphics.clipRect(this.getX(), this.getY(), this.width, this.getOuterHeight());
         graphics.drawText(this.label.getText(), this.getX(), this.getY());
         graphics.clearClip();
      }
   }

   public final boolean handleEvent(UiEvent event) {
      if (super.handleEvent(event)) {
         return true;
      } else if (event.type == "DOMActivate") {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isInteractive() {
      return false;
   }
}
