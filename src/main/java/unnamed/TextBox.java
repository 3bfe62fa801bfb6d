/*
 * Implements a text input control that paints its bound value in a bordered box and starts editing
 * when activated. readAttributes applies minimum sizes and reads the secret, multiline and device
 * attributes. paint draws the box, a focus outline, the value (masked when secret), a grey fill
 * when not relevant and a red asterisk when required. handleEvent lets FormControl handle the
 * event first, and on DOMActivate it either edits inline or opens the dispatcher's editor.
 */
package unnamed;

public final class TextBox extends FormControl {
	private String placeholder;
	private int inputMode;
	private boolean secret;
	private boolean multiline;

	public TextBox() {
		super("textbox");
		this.padding = 1;
		this.borderWidth = 1;
		this.margin = 2;
	}

	public final void readAttributes(BuildContext builder) {
		super.readAttributes(builder);
		// A negative width becomes 50, any width below 4 becomes 4, and the height is raised to at
		// least one line of the font.
		if(this.width < 0) {
			this.width = 50;
		}
		if(this.width < 4) {
			this.width = 4;
		}
		if(this.height < this.font.getLineHeight()) {
			this.height = this.font.getLineHeight();
		}
		this.secret = "true".equals(this.getAttribute("secret"));
		this.multiline = "true".equals(this.getAttribute("multiline"));
		try {
			// A non-numeric device value leaves inputMode unchanged, 0 unless set before; the
			// return is harmless because this is the last step.
			if(this.getAttribute("device") != null) {
				this.inputMode = Integer.parseInt(this.getAttribute("device"));
			}
		} catch (NumberFormatException e) {
			return;
		}
	}

	public final void paint(GraphicsContext ctx) {

		// Painting is skipped when the control lies wholly above the top of the viewport or below
		// its height.
		if(ctx.getAbsoluteY() + this.getHeight() < 0
			|| ctx.getAbsoluteY() > this.getForm().viewport.getHeight()) {
			return;
		}
		//枠の描画
		ctx.setBorder(this.borderWidth, 0xffffff, 0x333333, 0xcccccc, false);
		ctx.drawBox(this.padding, this.padding,
			this.width + (this.margin + this.borderWidth) * 2,
			this.height + (this.margin + this.borderWidth) * 2);

		if(this.focused) {
			ctx.setColor(0xff6666);
			ctx.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
		}
		ctx.setColor(0x0);

		String boundValue = this.getBoundValue();
		if(boundValue == null) {
			boundValue = "";
		}

		//フォント設定
		ctx.setFont(this.font);
		if(!this.multiline) {
			int lineBreakIndex;
			// The search string is the two characters backslash and n, and in single-line mode
			// everything from there on is dropped.
			if((lineBreakIndex = boundValue.indexOf("\\n")) != -1) {
				boundValue = boundValue.substring(0, lineBreakIndex);
			}
		}
		
		if(this.secret) {
			int textLength = boundValue.length();
			StringBuffer maskPlaceholder = new StringBuffer(textLength);
			// A 5-character value paints as "*****".
			for(int i = 0; i < textLength; ++i) {
				maskPlaceholder.append("*");
			}
			boundValue = maskPlaceholder.toString();
		}

		ModelItem rel;
		if((rel = this.getModelItem()) != null && !rel.isRelevant()) {
			ctx.setColor(0xd2d2d2);
			//背景を塗る
			ctx.fillRect(0, 0, this.getWidth(), this.getHeight());
		}

		ctx.setColor(0x0);

		//入力領域でクリッピングを行う
		ctx.clipRect(this.getX(), this.getY(), this.width, this.getOuterHeight());
		//入力を描画
		ctx.drawText(boundValue, this.getX(), this.getY());
		//clearClip
		ctx.clearClip();

		if(rel != null && rel.isRequired()) {
			ctx.setColor(0xff0000);
			ctx.drawText("*",
				this.width + (this.margin + this.borderWidth) * 2 + this.padding, this.getY());
			ctx.setColor(0x0);
		}
	}

	public final boolean handleEvent(UiEvent event) {
		if(super.handleEvent(event)) {
			return true;
		}
		if(event.type == "DOMActivate") {
			// In mode 1 the value is edited inline and written straight back, and a
			// grain-input-commited event is posted; other modes open the editor with the current
			// value.
			if(this.inputMode == 1) {
				event.dispatcher.beginEdit();
				this.setBoundValue(event.dispatcher.text);
				((BuildContext) this.getContext()).postEvent(
					new UiEvent("grain-input-commited", this, event));
			} else {
				event.dispatcher.openEditor(this.getBoundValue(), this.placeholder, this.secret);
			}
		}
		// endEdit runs for every event that FormControl did not claim, whatever its type, and the
		// method then returns false.
		event.dispatcher.endEdit();
		return false;
	}

}
