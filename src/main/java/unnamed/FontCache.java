/*
 * Wraps a platform Font for text measurement and turns a widget's inherited font-size, font-weight
 * and font-style into a system font. resolveFont ORs a size code and a style code into one spec
 * token. It looks that token up in fontCache and calls Font.getFont only on a miss. It then
 * returns a new FontCache around the font, so caching happens only on the instance resolveFont is
 * called on.
 */
package unnamed;

import com.nttdocomo.ui.Font;

import java.util.Hashtable;

public final class FontCache extends FontSpec {
	public Hashtable fontCache = new Hashtable();
	public Font font;

	public FontCache(Font font) {
		this.font = font;
	}

	public final int measureLineBreak(String src, int begin, int lineWidth) {
		// Subtracting begin turns the break position into a count of characters, starting at
		// begin, that fit in lineWidth.
		return this.font.getLineBreak(src, begin,
			src.length() - begin, lineWidth) - begin;
	}

	public final int measureWidth(String src) {
		return this.font.getBBoxWidth(src);
	}

	final public int getLineHeight() {
		return this.font.getHeight();
	}

	public final FontSpec resolveFont(Widget widget) {
		// An unrecognised size or style adds nothing to the token, so with no matching attributes
		// token 0 is looked up.
		int specToken = 0;
		String fontSize = widget.getInheritedAttribute("font-size");
		if("medium".equals(fontSize)) {
			specToken |= 0x70000200;
		} else if("large".equals(fontSize)) {
			specToken |= 0x70000300;
		} else if("small".equals(fontSize)) {
			specToken |= 0x70000100;
		} else if("x-small".equals(fontSize)) {
			specToken |= 0x70000400;
		}
		String fontWeight = widget.getInheritedAttribute("font-weight");
		String fontStyle = widget.getInheritedAttribute("font-style");
		// Bold with italic takes a single combined code rather than ORing the bold and italic
		// codes.
		if("bold".equals(fontWeight) && "italic".equals(fontStyle)) {
			specToken |= 0x70130000;
		} else if("bold".equals(fontWeight)) {
			specToken |= 0x70110000;
		} else if("italic".equals(fontStyle)) {
			specToken |= 0x70120000;
		}
		Font sysFont;
		if((sysFont = (Font) fontCache.get(new Integer(specToken))) == null) {
			sysFont = Font.getFont(specToken);
			fontCache.put(new Integer(specToken), sysFont);
		}
		return new FontCache(sysFont);
	}	
	
}
