/*
 * Wraps a platform Graphics with a fixed origin, an adjustable offset, a current color and font, a
 * border style for boxes and a shared off-screen buffer. setOffset and translate both place the
 * Graphics origin relative to originX and originY. subContext creates a context at a shifted
 * origin on the same Graphics and buffer. createBufferContext allocates an image in the shared
 * Buffer and returns a context that draws into it, and flushBuffer draws that image back at the
 * recorded position. drawBox paints with the setBorder colors and then restores the current color.
 */
package unnamed;

import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;

public final class GraphicsContext {

	//Graphics
	public Graphics graphics;
	//ベース座標
	private int originX;
	private int originY;
	//オフセット座標
	private int offsetX;
	private int offsetY;
	//フォント設定
	private Font font;
	//色設定
	private int color;
	//枠の塗りつぶし色
	private int fillColor;
	//枠の上辺・左辺の色
	private int topLeftColor;
	//枠の下辺・右辺の色
	private int bottomRightColor;
	//枠の太さ
	private int borderWidth;
	//バッファ
	private Buffer buffer;
	/**
	 * Holds one image at a time, and each allocate replaces it; every sub-context of one root
	 * shares the same Buffer.
	 */
	public static class Buffer {
		public Image image;
		public int bufferX;
		public int bufferY;
		public final void allocate(int originX, int originY,
			int width, int height) {
			this.image = Image.createImage(width, height);
			this.bufferX = originX;
			this.bufferY = originY;
		}
	}

	public final int parseColor(String str) {
		// Only the form #RRGGBB is accepted, and anything else, including null, returns -1. For
		// "#ff8000" the loop shifts and ORs 0xff, 0x80 and 0x00 to give 0xff8000.
		if(str == null || !str.startsWith("#") || str.length() != 7) {
			return -1;
		}
		int color = 0;
		for(int i = 0; i < 3; i++) {
			color = color << 8;
			color |= Integer.parseInt(str.substring(i * 2 + 1, i * 2 + 3), 16);
		}
		return color;
	}

	public final void setColor(int color) {
		applyColor(color);
		// The stored color is what drawBox restores after painting a box.
		this.color = color;
	}

	private void applyColor(int color) {
		// Splits a packed 0xRRGGBB value into its red, green and blue channels.
		this.graphics.setColor(Graphics.getColorOfRGB(
				color >>> 16 & 0xFF,
				color >>> 8 & 0xFF,
				color & 0xFF));
	}

	public final void fillRect(int x, int y, int w, int h) {
		this.graphics.fillRect(x, y, w, h);
	}

	public GraphicsContext(Graphics source, int ox, int oy) {
		this.initialize(source, ox, oy);
		this.buffer = new Buffer();
	}

	private GraphicsContext(Buffer buffer) {
		// A buffer context draws from 0,0 in the image and its own buffer stays null, so
		// createBufferContext returns null on it and flushBuffer does nothing.
		this.initialize(buffer.image.getGraphics(), 0, 0);
	}

	private void initialize(Graphics graphics, int ox, int oy) {
		this.graphics = graphics;
		this.originX = ox;
		this.originY = oy;
		this.graphics.setOrigin(this.originX, this.originY);
	}

	public final GraphicsContext setOffset(int ox, int oy) {
		// The new offset replaces the old one instead of adding to it.
		this.offsetX = ox;
		this.offsetY = oy;
		this.graphics.setOrigin(this.originX + this.offsetX,
			this.originY + this.offsetY);
		return this;
	}

	public final GraphicsContext translate(int ox, int oy) {
		// The shift is not stored, so the next setOffset or translate starts again from the origin
		// plus offsetX and offsetY.
		this.graphics.setOrigin(this.originX + this.offsetX + ox,
			this.originY + this.offsetY + oy);
		return this;
	}

	public final GraphicsContext copy() {
		return subContext(0, 0);
	}

	public final GraphicsContext subContext(int ox, int oy) {
		// With origin (10,20), offset (0,5) and arguments (3,4), the sub-context's origin is
		// (13,29) and its own offset starts at zero.
		GraphicsContext sub = new GraphicsContext(this.graphics,
			this.originX + this.offsetX + ox,
			this.originY + this.offsetY + oy);
		sub.buffer = this.buffer;
		return sub;
	}

	public final void drawText(String text, int x, int y) {
		Font fnt = this.font == null ? Font.getDefaultFont() : this.font;
		// Adding the ascent makes y the top of the text rather than its baseline.
		this.graphics.drawString(text, x, y + fnt.getAscent());
	}

	public final void drawRect(int x, int y, int width, int height) {
		this.graphics.drawRect(x, y, width, height);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	public final GraphicsContext createBufferContext(int x, int y, int width, int height) {
		if(this.buffer == null) {
			return null;
		}
		//現在位置を計算
		int bx = this.originX + this.offsetX + x;
		int by = this.originY + this.offsetY + y;
		this.buffer.allocate(bx, by, width, height);
		return new GraphicsContext(this.buffer);
	}

	public final void clipRect(int x, int y, int width, int height) {
		this.graphics.clearClip();
		this.graphics.clipRect(x, y, width, height);
	}

	public final void clearClip() {
		this.graphics.clearClip();
	}

	public final void clearRect(int x, int y, int width, int height) {
		this.graphics.clearClip();
		this.graphics.clearRect(x, y, width, height);
	}

	public final void flushBuffer() {
		if(this.buffer == null || this.buffer.image == null) {
			return;
		}
		// This resets this context's offset to zero for good, not only for the draw.
		this.setOffset(0, 0);
		this.graphics.clearClip();
		this.graphics.drawImage(this.buffer.image, this.buffer.bufferX,
			this.buffer.bufferY + Math.abs(this.originY));
	}

	public final void setFont(FontSpec sysFont) {
		// sysFont must be a FontCache; any other FontSpec fails the cast.
		Font font = ((FontCache)sysFont).font;
		this.graphics.setFont(font);
		this.font = font;
	}

	public final void setBorder(int borderWidth, int fillColor,
		int topLeftColor, int bottomRightColor, boolean inner) {
		this.borderWidth = borderWidth;
		this.fillColor = fillColor;
		// With inner set, the top-left and bottom-right colors are swapped.
		this.topLeftColor = inner ? bottomRightColor : topLeftColor;
		this.bottomRightColor = inner ? topLeftColor : bottomRightColor;
	}

	public final void drawBox(int x, int y, int width, int height) {
		//Fill
		applyColor(this.fillColor);
		// The fill sits inside the border: a 20x10 box with border 1 fills 18x8 starting at (x+1,
		// y+1).
		this.graphics.fillRect(x + this.borderWidth, y + this.borderWidth,
			width - this.borderWidth * 2,
			height - this.borderWidth * 2);
		// ex and ey are the last pixel column and row, and each edge is a single drawLine whatever
		// borderWidth is.
		int ex = x + width - 1, ey = y + height - 1;
		applyColor(this.topLeftColor);
		this.graphics.drawLine(x, y, ex, y);
		this.graphics.drawLine(x, y, x, ey);
		applyColor(this.bottomRightColor);
		this.graphics.drawLine(ex, y, ex, ey);
		this.graphics.drawLine(x, ey, ex, ey);
		applyColor(this.color);
	}

	public final void fillPolygon(int[] xp, int[] yp, int npoints) {
		this.graphics.fillPolygon(xp, yp, npoints);
	}

	public final int getAbsoluteY() {
		// Any translate shift is left out, because translate does not store it.
		return this.originY + this.offsetY;
	}

}
