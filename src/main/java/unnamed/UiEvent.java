/*
 * Event object passed through the form's dispatch, carrying a type, a target, an optional detail,
 * cancel and bubble flags, and the Application that dispatches it. An event can wrap a parent
 * event and take its flags and dispatcher. createGrainEvent turns key and text input into events:
 * it rewrites the single static sharedEvent and wraps it in a new event. A frozen event ignores
 * setType, setCancelable and setBubbles. eventNameFor maps known names to the string stored in its
 * table and returns null for any other name.
 */
package unnamed;

import java.util.Hashtable;

public final class UiEvent {
   /**
    * Filled on the first eventNameFor call, while the table is still empty; each key maps to an
    * identical string.
    */
   public static Hashtable eventNames = new Hashtable();
   // Reused as the parent of every key event built by createGrainEvent
   private static UiEvent sharedEvent = new UiEvent(true);
   public Node target;
   public String detail;
   public Application dispatcher;
   /**
    * When true, the setters for type, cancelable and bubbles do nothing; the public fields can
    * still be assigned directly.
    */
   public boolean frozen = false;
   public String type;
   public boolean cancelable;
   public boolean bubbles;
   public boolean handled;
   /**
    * The event this one wraps; null for events built without a parent.
    */
   public UiEvent parentEvent;

   public UiEvent(String type, Node target, String detail, boolean cancelable, boolean bubbles, Application dispatcher) {
      super();
      this.type = type;
      this.target = target;
      this.detail = detail;
      this.cancelable = cancelable;
      this.bubbles = bubbles;
      this.dispatcher = dispatcher;
   }

   public UiEvent(String type, boolean cancelable, boolean bubbles) {
      super();
      this.type = type;
      this.target = null;
      this.detail = null;
      this.cancelable = cancelable;
      this.bubbles = bubbles;
   }

   /**
    * Takes the cancel flag, bubble flag and dispatcher from the parent, so parentEvent must not be
    * null; detail is cleared.
    */
   public UiEvent(String type, Node target, UiEvent parentEvent) {
      super();
      this.type = type;
      this.target = target;
      this.parentEvent = parentEvent;
      this.cancelable = parentEvent.cancelable;
      this.bubbles = parentEvent.bubbles;
      this.dispatcher = parentEvent.dispatcher;
      this.detail = null;
   }

   /**
    * Like the wrapping constructor, but with explicit flags and detail; only the dispatcher comes
    * from the parent.
    */
   public UiEvent(String type, Node target, UiEvent parentEvent, String detail, boolean cancelable, boolean bubbles) {
      super();
      this.type = type;
      this.target = target;
      this.parentEvent = parentEvent;
      this.cancelable = cancelable;
      this.bubbles = bubbles;
      this.dispatcher = parentEvent.dispatcher;
      this.detail = detail;
   }

   /**
    * Builds the sharedEvent instance: every field starts null or false, and then the frozen flag
    * is set.
    */
   private UiEvent(boolean frozen) {
      this(null, null, null, false, false, null);
      this.frozen = frozen;
   }

   /**
    * Returns the table's string for a known name, and null for any name not listed.
    */
   public static final String eventNameFor(String name) {
      if (eventNames.isEmpty()) {
         eventNames.put("xforms-model-construct", "xforms-model-construct");
         eventNames.put("xforms-model-construct-done", "xforms-model-construct-done");
         eventNames.put("xforms-ready", "xforms-ready");
         eventNames.put("xforms-model-destruct", "xforms-model-destruct");
         eventNames.put("xforms-previous", "xforms-previous");
         eventNames.put("xforms-next", "xforms-next");
         eventNames.put("xforms-focus", "xforms-focus");
         eventNames.put("xforms-help", "xforms-help");
         eventNames.put("xforms-hint", "xforms-hint");
         eventNames.put("xforms-rebuild", "xforms-rebuild");
         eventNames.put("xforms-refresh", "xforms-refresh");
         eventNames.put("xforms-revalidate", "xforms-revalidate");
         eventNames.put("xforms-recalculate", "xforms-recalculate");
         eventNames.put("xforms-reset", "xforms-reset");
         eventNames.put("xforms-submit", "xforms-submit");
         eventNames.put("DOMActivate", "DOMActivate");
         eventNames.put("xforms-value-changed", "xforms-value-changed");
         eventNames.put("xforms-select", "xforms-select");
         eventNames.put("xforms-deselect", "xforms-deselect");
         eventNames.put("xforms-scroll-first", "xforms-scroll-first");
         eventNames.put("xforms-scroll-last", "xforms-scroll-last");
         eventNames.put("xforms-insert", "xforms-insert");
         eventNames.put("xforms-delete", "xforms-delete");
         eventNames.put("xforms-valid", "xforms-valid");
         eventNames.put("xforms-invalid", "xforms-invalid");
         eventNames.put("DOMFocusIn", "DOMFocusIn");
         eventNames.put("DOMFocusOut", "DOMFocusOut");
         eventNames.put("xforms-readonly", "xforms-readonly");
         eventNames.put("xforms-readwrite", "xforms-readwrite");
         eventNames.put("xforms-required", "xforms-required");
         eventNames.put("xforms-optional", "xforms-optional");
         eventNames.put("xforms-enabled", "xforms-enabled");
         eventNames.put("xforms-disabled", "xforms-disabled");
         eventNames.put("xforms-in-range", "xforms-in-range");
         eventNames.put("xforms-out-of-range", "xforms-out-of-range");
         eventNames.put("xforms-submit-done", "xforms-submit-done");
         eventNames.put("xforms-submit-error", "xforms-submit-error");
         eventNames.put("xforms-binding-exception", "xforms-binding-exception");
         eventNames.put("xforms-link-exception", "xforms-link-exception");
         eventNames.put("xforms-link-error", "xforms-link-error");
         eventNames.put("xforms-compute-exception", "xforms-compute-exception");
      }

      return (String)eventNames.get(name);
   }

   // Maps an input kind (1 = action key, 2 = text input) and code to a wrapped event, or null
   public static final UiEvent createGrainEvent(Application dispatcher, int kind, int code) {
      // Action keys: 4 and 5 become xforms-next and xforms-previous, 6 and 7 become grain-right
      // and grain-left, 0 becomes DOMActivate and 8 becomes grain-cancel. Each returns a frozen
      // grain-action-event wrapping sharedEvent, and any other code returns null.
      if (kind == 1) {
         if (code == 4) {
            sharedEvent.dispatcher = dispatcher;
            sharedEvent.type = "xforms-next";
            sharedEvent.cancelable = false;
            sharedEvent.bubbles = true;
            sharedEvent.detail = null;
         } else if (code == 5) {
            sharedEvent.dispatcher = dispatcher;
            sharedEvent.type = "xforms-previous";
            sharedEvent.cancelable = false;
            sharedEvent.bubbles = true;
            sharedEvent.detail = null;
         } else if (code == 6) {
            sharedEvent.dispatcher = dispatcher;
            sharedEvent.type = "grain-right";
            sharedEvent.cancelable = false;
            sharedEvent.bubbles = true;
            sharedEvent.detail = null;
         } else if (code == 7) {
            sharedEvent.dispatcher = dispatcher;
            sharedEvent.type = "grain-left";
            sharedEvent.cancelable = false;
            sharedEvent.bubbles = true;
            sharedEvent.detail = null;
         } else {
            // Code 0 falls through to the DOMActivate setup below; code 8 is handled here and
            // returns early.
            if (code != 0) {
               if (code == 8) {
                  sharedEvent.dispatcher = dispatcher;
                  sharedEvent.type = "grain-cancel";
                  sharedEvent.cancelable = false;
                  sharedEvent.bubbles = true;
                  sharedEvent.detail = null;
               } else {
                  return null;
               }

               // The wrapper copies its flags and dispatcher from sharedEvent when it is built, so
               // a later call that rewrites sharedEvent leaves them alone, but its parentEvent
               // still points at the shared object, whose type will change.
               UiEvent event = new UiEvent("grain-action-event", null, sharedEvent);
               event.frozen = true;
               return event;
            }

            sharedEvent.dispatcher = dispatcher;
            sharedEvent.type = "DOMActivate";
            sharedEvent.cancelable = false;
            sharedEvent.bubbles = true;
            sharedEvent.detail = null;
         }

         UiEvent event = new UiEvent("grain-action-event", null, sharedEvent);
         event.frozen = true;
         return event;
      } else if (kind == 2) {
         // Text input: code 3 cancels and code 2 commits, both cancelable; the
         // grain-input-commited wrapper is not frozen, so its type and flags can still be changed.
         if (code == 3) {
            sharedEvent.dispatcher = dispatcher;
            sharedEvent.type = "grain-cancel";
            sharedEvent.cancelable = true;
            sharedEvent.bubbles = true;
            sharedEvent.detail = null;
         } else {
            if (code != 2) {
               return null;
            }

            sharedEvent.dispatcher = dispatcher;
            sharedEvent.type = "grain-ime-commited";
            sharedEvent.cancelable = true;
            sharedEvent.bubbles = true;
            sharedEvent.detail = null;
         }

         return new UiEvent("grain-input-commited", null, sharedEvent);
      } else {
         return null;
      }
   }

   public final void setCancelable(boolean cancelable) {
      // Ignored on frozen events, such as the action events from createGrainEvent.
      if (!this.frozen) {
         this.cancelable = cancelable;
      }
   }

   public final void setBubbles(boolean bubbles) {
      if (!this.frozen) {
         this.bubbles = bubbles;
      }
   }

   public final void setType(String type) {
      if (!this.frozen) {
         this.type = type;
      }
   }
}
