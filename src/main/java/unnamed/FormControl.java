/*
 * Serves as the base for form controls that own a label widget and a list of EventAction handlers.
 * addHandler both appends a handler as a child and records it in handlers; refreshBindings,
 * buildContent and copy walk that list. dispatchEvent runs every handler that listens to the
 * event's type and then calls handleEvent. handleEvent reacts to model-construct, focus and
 * model-item state events by building, scrolling, or adding the control to and removing it from
 * its container. computeLayout registers the control under index and clamps its width to the
 * parent's inner width.
 */
package unnamed;

import java.util.Vector;

public abstract class FormControl extends Widget implements IndexedItem {
	/**
	 * Key used with registerControl and addItem; it stays -1 until setIndex assigns one.
	 */
	public int index = -1;
	public boolean selectable;
	public boolean focused;
	public Vector/*<EventAction>*/ handlers = new Vector();

	public FormControl(String s) {
		super(s);
	}

	public final void refreshBindings() {
		super.refreshBindings();
		if(label != null) {
			label.refreshBindings();
		}
		if(handlers == null) {
			return;
		}
		for(int i = 0; i < handlers.size(); ++i) {
			EventAction handler = (EventAction)handlers.elementAt(i);
			handler.refreshBindings();
		}
	}
	

	public void buildContent(BuildContext cc) {
		if(handlers == null) {
			return;
		}
		// Each handler is built before the widget's own content is built by super.buildContent.
		for(int i = 0; i < handlers.size(); ++i) {
			EventAction handler = (EventAction)handlers.elementAt(i);
			handler.build(cc);
		}
		super.buildContent(cc);
	}

	public void computeLayout(BuildContext cc) {
		cc.registerControl(this.index, this);
		// A bound item that is not relevant or is computed is removed from its container, but
		// layout below still runs.
		if(getModelItem() != null) {
			ModelItem bind;
			if(!(bind = getModelItem()).isRelevant() || bind.isComputed()) {
				getContainer().removeItem(this);
			}
		}
		// アイテムの幅（ボーダー、マージン、パディングの左右分を含む）
		int containerWidth = ((Widget) this.parent).getWidth() - (padding + margin + borderWidth) * 2;
		// For example, a parent 200 wide with padding 1, margin 2 and border 1 gives 200 - 8 =
		// 192, so a prefWidth of 250 is clamped to 192.
		width = prefWidth > containerWidth ? containerWidth : prefWidth;
		height = prefHeight;
		if(label != null) {
			label.readAttributes(cc);
		}
	}
	/**
	 * 外側の高さの取得
	 */
	public final int getOuterHeight() {
		// With padding 1, margin 2, border 1 and height 12, the outer height is 12 + 4 * 2 = 20.
		return height + (padding + margin + borderWidth) * 2;
	}

	public final boolean filterEvent(UiEvent event) {
		if(isInteractive() && label != null) {
			// ラベルがイベントを受け付けない場合は処理しない
			if(!label.filterEvent(event)) {
				return false;
			}
		}
		return super.filterEvent(event);
	}

	public final void setLabel(Widget content) {
		this.label = content;
		((Node)this.label).parent = this;
	}

	public boolean isInteractive() {
		return true;
	}

	public final int getIndex() {
		return this.index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final String[] getEventTypes() {
		// Slot 0 is left null; slots 1 to 13 name the events this control declares.
		String[] array = new String[14];
		array[1] = "xforms-help";
		array[2] = "xforms-hint";
		array[3] = "xforms-value-changed";
		array[4] = "xforms-valid";
		array[5] = "xforms-invalid";
		array[6] = "xforms-readonly";
		array[7] = "xforms-readwrite";
		array[8] = "xforms-required";
		array[9] = "xforms-optional";
		array[10] = "xforms-enabled";
		array[11] = "xforms-disabled";
		array[12] = "xforms-in-range";
		array[13] = "xforms-out-of-range";
		return array;
	}

	public final boolean dispatchEvent(UiEvent event) {
		for(int i = 0; i < handlers.size(); i++) {
			EventAction handler;
			if((handler = (EventAction)handlers.elementAt(i)).listensTo(event.type)) {
				handler.execute(event);
			}
		}
		return handleEvent(event);
	}

	/**
	 * イベント処理
	 */
	public boolean handleEvent(UiEvent event) {
		// Types are compared by reference, so callers must pass the same string instances, such as
		// these literals.
		if(event.type == "xforms-model-construct-done") {
			// xforms-model-construct-done
			this.build((BuildContext) event.target);
		} else if(event.type == "DOMFocusIn") {
			// フォーカスを持つ
			this.focused = true;
			event.dispatcher.scrollTo(0, this.getOffset(), this.getOuterHeight());
		} else if(event.type == "DOMFocusOut") {
			// フォーカスを失う
			this.focused = false;
		} else if(event.type == "xforms-enabled") {
			if(getBoundNode() == null) {
				return false;
			}
			// Only a change on the bound item's relevant object re-adds or removes the control;
			// events aimed at other targets are ignored.
			if(event.target == ((ModelItem) getBoundNode()).relevant) {
				getContainer().addItem(this.index, this);
			}
		} else if(event.type == "xforms-disabled") {
			if(getBoundNode() == null) {
				return false;
			}
			if(event.target == ((ModelItem) getBoundNode()).relevant) {
				getContainer().removeItem(this);
			}
		} else if(event.type == "xforms-readwrite") {
			if(getBoundNode() == null) {
				return false;
			}
			// The readonly object is checked the same way: readwrite re-adds the control and
			// readonly removes it.
			if(event.target == ((ModelItem) getBoundNode()).readonly) {
				getContainer().addItem(this.index, this);
			}
		} else if(event.type == "xforms-readonly") {
			if(getBoundNode() == null) {
				return false;
			}
			if(event.target == ((ModelItem) getBoundNode()).readonly) {
				getContainer().removeItem(this);
			}
		} else if(event.type == "xforms-focus") {
			// Focus is refused for a computed or non-relevant bound item; this is the only event
			// type for which handleEvent can return true.
			if(getBoundNode() != null) {
				if(getModelItem().isComputed() || !getModelItem().isRelevant()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public final void addHandler(EventAction handler) {
		this.appendChild(handler);
		this.handlers.addElement(handler);
	}

	public final Node copy(CloneContext cc) {
		FormControl cloned = (FormControl)super.copy(cc);
		if(this.label != null) {
			// The label and each handler are copied through the same CloneContext as the control,
			// and addHandler also appends every copied handler as a child.
			cloned.setLabel((Widget)this.label.copy(cc));
		}
		if(!this.handlers.isEmpty()) {
			for(int i = 0; i < this.handlers.size(); i++) {
				cloned.addHandler((EventAction)((EventAction)this.handlers.elementAt(i)).copy(cc));
			}
		}
		return cloned;
	}
}
