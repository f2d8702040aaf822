/*
 * Paints the mod's own widget look: rounded frames, gradient button fills, panels, dropdown rows,
 * text-field backdrops and scrollbars, all drawn as stacks of one-pixel-high fills. Every rounded
 * shape goes through fillRoundedRect or fillRoundedGradient, which shrink each row by a horizontal
 * inset from circleInset so the corners trace quarter circles. Dropdown rows use edgeInset instead
 * so only the popup's outer ends are rounded. Colors are packed ARGB ints, shifted per channel by
 * brighten, darken, withAlpha and lerpColor, each channel clamped to 0..255. styledButton only
 * builds the widget; renderStyledButtons paints it later, and the editor screen calls it after its
 * superclass has rendered.
 */
package org.nordatec.mcm.client.gui;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;
import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.McmI18n;

@Environment(EnvType.CLIENT)
final class McmScreenUtil {
	/**
	 * Extra room that renderTextFieldBackdrop adds around the edit box's own bounds, so the frame
	 * sits outside the typed text.
	 */
	private static final int TEXT_FIELD_HORIZONTAL_PADDING = 6;
	private static final int TEXT_FIELD_TOP_PADDING = 3;
	private static final int TEXT_FIELD_BOTTOM_PADDING = 3;

	private McmScreenUtil() {
	}

	static void renderOverlayBackground(class_437 screen, class_332 guiGraphics) {
		// Draw the vanilla/menu backdrop behind the screen contents.
		screen.method_52752(guiGraphics);
	}

	/**
	 * Without the warning this returns the description's method_27661 result; with it, the
	 * fancy-UI warning is appended after a single space.
	 */
	static class_2561 quickSettingTooltip(class_2561 description, boolean hasFancyUiWarning) {
		class_2561 tooltip = description.method_27661();
		if (!hasFancyUiWarning) {
			return tooltip;
		}
		return description.method_27661()
				.method_10852(class_2561.method_43470(" "))
				.method_10852(McmI18n.component("mcm.warning.fancyui"));
	}

	static class_4185 styledButton(
			int x,
			int y,
			int width,
			int height,
			class_2561 message,
			class_4185.class_4241 onPress
	) {
		// preferredButtonWidth returns the requested width unchanged, so fittedWidth always equals
		// width and long labels are shortened by fitText at render time.
		int fittedWidth = preferredButtonWidth(message, width);
		class_4185 button = class_4185.method_46430(message, onPress).method_46434(x, y, fittedWidth, height).method_46431();
		button.method_25350(0.0F);
		return button;
	}

	static int preferredButtonWidth(class_2561 message, int minWidth) {
		// Keep every custom button on the requested dimensions. Long labels are
		// clipped visually instead of resizing/shifting the surrounding layout.
		return minWidth;
	}

	static void renderStyledButtons(class_437 screen, class_332 guiGraphics) {
		renderStyledButtons(screen, guiGraphics, Set.of());
	}

	/**
	 * Only children that are class_4185 buttons and not in the excluded set are painted, so a
	 * caller can leave some buttons to draw itself.
	 */
	static void renderStyledButtons(class_437 screen, class_332 guiGraphics, Set<class_4185> excludedButtons) {
		for (class_364 child : screen.method_25396()) {
			if (child instanceof class_4185 button && !excludedButtons.contains(button)) {
				renderStyledButton(guiGraphics, button);
			}
		}
	}

	static void renderStyledButton(class_332 guiGraphics, class_4185 button) {
		if (!button.field_22764) {
			// Respect the vanilla visibility flag, but use our own renderer so
			// active and inactive states share the same visual language.
			return;
		}

		int buttonColor = Mcm.buttonColor();
		int borderColor = button.method_25367() ? brighten(Mcm.menuBorderColor(), 46) : Mcm.menuBorderColor();
		// Hovered controls get a brighter border; inactive controls always use
		// a darker fill, independently from the pointer.
		int topColor = button.field_22763 ? brighten(buttonColor, 16) : darken(buttonColor, 8);
		// Example with buttonColor 0xFF404040 on an active button: top is brighten 16, giving 0x50
		// per channel, and bottom is darken 28, giving 0x24 per channel, so the fill fades
		// downward.
		int bottomColor = button.field_22763 ? darken(buttonColor, 28) : darken(buttonColor, 42);

		int x = button.method_46426();
		int y = button.method_46427();
		int width = button.method_25368();
		int height = button.method_25364();
		// Half the smaller side gives a pill shape; a 20x20 button gets radius 10.
		int radius = Math.min(height / 2, width / 2);

		// The border is filled at full size and the body one pixel inside it, leaving a one-pixel
		// ring; each inner layer drops the radius by one so the curves stay concentric.
		fillRoundedRect(guiGraphics, x, y, x + width, y + height, borderColor, radius);
		fillRoundedGradient(guiGraphics, x + 1, y + 1, x + width - 1, y + height - 1, topColor, bottomColor, Math.max(1, radius - 1));

		if (button.field_22763) {
			// An inner shell gives active buttons some depth.
			fillRoundedGradient(
					guiGraphics,
					x + 2,
					y + 2,
					x + width - 2,
					y + height - 2,
					brighten(buttonColor, 28),
					darken(buttonColor, 20),
					Math.max(1, radius - 2)
			);
		}

		// A highlight strip at most two pixels tall near the top edge, in buttonColor brightened
		// by 90 at alpha 68; Math.min keeps it inside very short buttons.
		fillRoundedRect(
				guiGraphics,
				x + 3,
				y + 2,
				x + width - 3,
				Math.min(y + height - 2, y + 4),
				withAlpha(brighten(buttonColor, 90), 68),
				Math.max(1, radius - 3)
		);

		String rawText = button.method_25369().getString();
		// These two glyph labels are drawn 1.35 times larger around the button center instead of
		// being fitted. The origin moves to the center, so drawing at (0, -4) centers an
		// eight-pixel line, and popMatrix keeps the scale from affecting later drawing.
		if ("\u27f3".equals(rawText) || "\u2699".equals(rawText)) {
			Matrix3x2fStack matrices = guiGraphics.method_51448();
			matrices.pushMatrix();
			matrices.translate(x + width / 2.0F, y + height / 2.0F);
			matrices.scale(1.35F, 1.35F);
			guiGraphics.method_27534(class_310.method_1551().field_1772, class_2561.method_43470(rawText), 0, -4, 0xFFFFFFFF);
			matrices.popMatrix();
			return;
		}

		// Center manually; the text color stays fixed across hover/pressed states.
		guiGraphics.method_27534(
				class_310.method_1551().field_1772,
				class_2561.method_43470(fitText(rawText, width - 10)),
				x + width / 2,
				y + (height - 8) / 2,
				Mcm.textColor()
		);
	}

	/**
	 * Measures with the client font. Text that fits is returned as is; otherwise characters are
	 * removed from the end until the prefix fits within maxWidth minus the ellipsis width, and
	 * "..." is appended. If no character fits, only "..." comes back, which can still be wider
	 * than maxWidth.
	 */
	static String fitText(String text, int maxWidth) {
		if (class_310.method_1551().field_1772.method_1727(text) <= maxWidth) {
			return text;
		}
		String ellipsis = "...";
		int allowedWidth = Math.max(0, maxWidth - class_310.method_1551().field_1772.method_1727(ellipsis));
		String fitted = text;
		while (!fitted.isEmpty() && class_310.method_1551().field_1772.method_1727(fitted) > allowedWidth) {
			// Drop one character at a time until the prefix plus ellipsis fits.
			fitted = fitted.substring(0, fitted.length() - 1);
		}
		return fitted.isEmpty() ? ellipsis : fitted + ellipsis;
	}

	static void styleTextField(class_342 editBox) {
		editBox.method_1858(false);
		editBox.method_1868(0xFFD0D0D0);
		editBox.method_1860(0xFFB8B8B8);
		editBox.method_71503(true);
	}

	static void renderPanelBackground(class_332 guiGraphics, int left, int top, int right, int bottom) {
		// Radius is one fifth of the height, clamped to 14..24: a height of 100 gives 20, 40 gives
		// 14 and 200 gives 24.
		int radius = Math.min(24, Math.max(14, (bottom - top) / 5));
		fillRoundedRect(guiGraphics, left, top, right, bottom, Mcm.menuBorderColor(), radius);
		fillRoundedRect(guiGraphics, left + 1, top + 1, right - 1, bottom - 1, Mcm.backgroundColor(), Math.max(1, radius - 1));
	}

	static void renderDropdownBackground(class_332 guiGraphics, int left, int top, int right, int bottom) {
		// Same rounded frame as the editor background.
		fillRoundedRect(guiGraphics, left, top, right, bottom, Mcm.menuBorderColor(), 16);
		fillRoundedRect(guiGraphics, left + 1, top + 1, right - 1, bottom - 1, Mcm.backgroundColor(), 15);
	}

	static void renderDropdownRowBackground(
			class_332 guiGraphics,
			int left,
			int top,
			int right,
			int bottom,
			int color,
			boolean first,
			boolean last
	) {
		int height = bottom - top;
		if (height <= 0 || right <= left) {
			return;
		}
		// Radius is height minus one, capped at 16 and at least 1; a 12-high row gets 11. Rows
		// flagged neither first nor last stay rectangular so they stack flush, and a row that is
		// both takes the larger of the two insets.
		int radius = Math.min(16, Math.max(1, height - 1));
		for (int row = 0; row < height; row++) {
			// Sample at the center of each one-pixel row. Only the first and
			// last rows of the popup get rounded corners.
			int inset = 0;
			if (first && row < radius) {
				inset = Math.max(inset, edgeInset(row + 0.5, radius));
			}
			if (last && height - row - 0.5 < radius) {
				inset = Math.max(inset, edgeInset(height - row - 0.5, radius));
			}
			guiGraphics.method_25294(left + inset, top + row, right - inset, top + row + 1, color);
		}
	}

	static void renderTextFieldBackdrop(class_332 guiGraphics, class_342 editBox) {
		if (!editBox.method_1885()) {
			return;
		}
		int borderColor = editBox.method_25367() ? brighten(Mcm.menuBorderColor(), 46) : Mcm.menuBorderColor();
		int x = editBox.method_46426();
		int y = editBox.method_46427();
		int width = editBox.method_25368();
		int height = editBox.method_25364();
		// The frame reaches six pixels beyond the box left and right and three above and below. A
		// 100x20 box gets a 112x26 frame with radius 13.
		int left = x - TEXT_FIELD_HORIZONTAL_PADDING;
		int top = y - TEXT_FIELD_TOP_PADDING;
		int right = x + width + TEXT_FIELD_HORIZONTAL_PADDING;
		int bottom = y + height + TEXT_FIELD_BOTTOM_PADDING;
		int radius = Math.max(1, Math.min((right - left) / 2, (bottom - top) / 2));
		fillRoundedRect(guiGraphics, left, top, right, bottom, borderColor, radius);
		fillRoundedRect(guiGraphics, left + 1, top + 1, right - 1, bottom - 1, Mcm.backgroundColor(), Math.max(1, radius - 1));
		// A faint white strip, alpha 0x20, at most three pixels tall along the inside top of the
		// frame.
		fillRoundedRect(
				guiGraphics,
				left + 3,
				top + 2,
				right - 3,
				Math.min(bottom - 2, top + 5),
				0x20FFFFFF,
				Math.max(1, radius - 3)
		);
	}

	static void renderEditorBackground(class_332 guiGraphics, int left, int top, int right, int bottom) {
		fillRoundedRect(guiGraphics, left, top, right, bottom, Mcm.menuBorderColor(), 16);
		fillRoundedRect(guiGraphics, left + 1, top + 1, right - 1, bottom - 1, Mcm.backgroundColor(), 15);
	}

	/**
	 * thumbTop and thumbBottom are absolute y coordinates. Layers are a black track, a
	 * border-colored thumb, a black inner thumb and a translucent highlight; fillRoundedRect draws
	 * nothing for a thumb whose bottom is not below its top.
	 */
	static void renderScrollbar(class_332 guiGraphics, int left, int top, int right, int bottom, int thumbTop, int thumbBottom) {
		int border = Mcm.scrollbarBorderColor();
		fillRoundedRect(guiGraphics, left, top, right, bottom, 0xFF000000, 4);
		fillRoundedRect(guiGraphics, left, thumbTop, right, thumbBottom, border, 4);
		fillRoundedRect(guiGraphics, left + 1, thumbTop + 1, right - 1, thumbBottom - 1, 0xFF000000, 3);
		fillRoundedRect(
				guiGraphics,
				left + 2,
				thumbTop + 2,
				right - 2,
				Math.min(thumbBottom - 2, thumbTop + 4),
				withAlpha(brighten(border, 60), 68),
				2
		);
	}

	/**
	 * Empty or inverted rectangles draw nothing. The radius is clamped to half the smaller side,
	 * and at 1 or less a single plain fill is used. Example: 40x20 with radius 10, row 0 samples y
	 * 0.5, so dy is 9.5, the half chord is about 3.12 and the inset is ceil(6.88) = 7.
	 */
	static void fillRoundedRect(class_332 guiGraphics, int left, int top, int right, int bottom, int color, int radius) {
		int width = right - left;
		int height = bottom - top;
		if (width <= 0 || height <= 0) {
			return;
		}
		int effectiveRadius = Math.max(0, Math.min(radius, Math.min(width / 2, height / 2)));
		if (effectiveRadius <= 1) {
			guiGraphics.method_25294(left, top, right, bottom, color);
			return;
		}
		for (int row = 0; row < height; row++) {
			// Sample the center of each row so the mask is symmetric.
			int inset = circleInset(row + 0.5, height, effectiveRadius);
			guiGraphics.method_25294(left + inset, top + row, right - inset, top + row + 1, color);
		}
	}

	private static void fillRoundedGradient(
			class_332 guiGraphics,
			int left,
			int top,
			int right,
			int bottom,
			int topColor,
			int bottomColor,
			int radius
	) {
		int width = right - left;
		int height = bottom - top;
		if (width <= 0 || height <= 0) {
			return;
		}
		int effectiveRadius = Math.max(0, Math.min(radius, Math.min(width / 2, height / 2)));
		for (int row = 0; row < height; row++) {
			// Progress runs from 0 on the first row to 1 on the last; a one-row rectangle uses
			// only topColor. Rows are filled one by one even at radius 1 or less, because each row
			// needs its own color.
			float progress = height <= 1 ? 0.0F : (float) row / (float) (height - 1);
			int inset = effectiveRadius <= 1 ? 0 : circleInset(row + 0.5, height, effectiveRadius);
			guiGraphics.method_25294(left + inset, top + row, right - inset, top + row + 1, lerpColor(topColor, bottomColor, progress));
		}
	}

	/**
	 * Alpha is blended as well, each channel rounded separately: from 0x50 to 0x24 at 0.5 gives 80
	 * + round(-22) = 58.
	 */
	private static int lerpColor(int from, int to, float progress) {
		int a = lerpChannel((from >>> 24) & 0xFF, (to >>> 24) & 0xFF, progress);
		int r = lerpChannel((from >>> 16) & 0xFF, (to >>> 16) & 0xFF, progress);
		int g = lerpChannel((from >>> 8) & 0xFF, (to >>> 8) & 0xFF, progress);
		int b = lerpChannel(from & 0xFF, to & 0xFF, progress);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	private static int lerpChannel(int from, int to, float progress) {
		return from + Math.round((to - from) * progress);
	}

	/**
	 * Math.abs means the sign of amount is ignored; the name alone chooses the direction.
	 */
	private static int brighten(int color, int amount) {
		return adjust(color, Math.abs(amount));
	}

	private static int darken(int color, int amount) {
		return adjust(color, -Math.abs(amount));
	}

	/**
	 * Alpha is kept and the three color channels move by the same amount, clamped, so 0xFFF0F0F0
	 * brightened by 46 becomes 0xFFFFFFFF.
	 */
	private static int adjust(int color, int amount) {
		int a = (color >>> 24) & 0xFF;
		int r = clamp(((color >>> 16) & 0xFF) + amount);
		int g = clamp(((color >>> 8) & 0xFF) + amount);
		int b = clamp((color & 0xFF) + amount);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Replaces only the alpha byte, clamped to 0..255, and keeps the RGB bits.
	 */
	private static int withAlpha(int color, int alpha) {
		return (clamp(alpha) << 24) | (color & 0x00FFFFFF);
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}

	/**
	 * Rows at least radius away from both edges are not inset. Otherwise dy is measured from the
	 * nearer corner circle's center, and the inset is radius minus the half chord, rounded up so
	 * the filled pixels stay inside the curve.
	 */
	private static int circleInset(double centerY, int height, int radius) {
		double distanceFromTop = centerY;
		double distanceFromBottom = height - centerY;
		if (distanceFromTop >= radius && distanceFromBottom >= radius) {
			return 0;
		}
		double dy = distanceFromTop < radius ? radius - distanceFromTop : radius - distanceFromBottom;
		double x = Math.sqrt(Math.max(0.0, radius * radius - dy * dy));
		return Math.max(0, (int) Math.ceil(radius - x));
	}

	/**
	 * The same chord formula as circleInset, measured from one edge only, so a row is rounded on
	 * the side the caller chooses.
	 */
	private static int edgeInset(double distanceFromEdge, int radius) {
		double y = radius - distanceFromEdge;
		double x = Math.sqrt(Math.max(0.0, radius * radius - y * y));
		return Math.max(0, (int) Math.ceil(radius - x));
	}
}
