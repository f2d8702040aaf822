/*
 * Client entry point that opens McmMenuScreen from a key binding and adds a compact access button
 * beside the options button on class_433 and class_442 screens when Mcm.showPauseButton() allows
 * it. The key is registered once when the class loads, and a listener checks it at the end of each
 * client tick. The access button takes space cut from the right edge of the options button, and
 * buttons are found by their translation keys. On class_442 the language and accessibility buttons
 * are also repositioned side by side, starting from offset 4, 4.
 */
package org.nordatec.mcm.client;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_7919;

import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.client.gui.McmMenuScreen;

@Environment(EnvType.CLIENT)
public class McmClient implements ClientModInitializer {
	private static final int ACCESS_BUTTON_WIDTH = 38;
	private static final int ICON_BUTTON_GAP = 4;
	private static final int OPTIONS_WITH_ACCESS_WIDTH = 56;
	private static final class_304 OPEN_MCM = KeyBindingHelper.registerKeyBinding(new class_304(
			"key.mcm.open_menu",
			class_3675.class_307.field_1668,
			294,
			class_304.class_11900.field_62556
	));

	@Override
	public void onInitializeClient() {
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			while (OPEN_MCM.method_1436()) {
				client.method_1507(new McmMenuScreen(client.field_1755));
			}
		});

		ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
			if (screen instanceof class_433 pauseScreen && Mcm.showPauseButton()) {
				addAccessButtonNextToOptions(client, pauseScreen);
			}
			if (screen instanceof class_442 titleScreen) {
				moveTopLeftUtilityButtons(titleScreen);
				if (Mcm.showPauseButton()) {
					addAccessButtonNextToOptions(client, titleScreen);
				}
			}
		});
	}

	private static void addAccessButtonNextToOptions(class_310 client, class_437 screen) {
		List<class_339> buttons = Screens.getButtons(screen);
		class_339 optionsButton = findButton(buttons, "menu.options");
		// Skips if there is no options button to attach to, or if an access button already exists,
		// matched by its translation key or by its translated text. This keeps repeated AFTER_INIT
		// calls from adding a second button to the same list.
		if (optionsButton == null
				|| findButton(buttons, "mcm.action.open_short") != null
				|| findButtonByLiteral(buttons, McmI18n.translate("mcm.action.open_short")) != null) {
			return;
		}

		int originalX = optionsButton.method_46426();
		int originalY = optionsButton.method_46427();
		int originalWidth = optionsButton.method_25368();
		// Shrinks the options button by the access width plus the gap, with a floor of 56. A
		// 150-wide button becomes 150-38-4=108, and the access button starts at originalX+112, so
		// the two fill the original footprint with a 4 gap between them.
		optionsButton.method_25358(Math.max(OPTIONS_WITH_ACCESS_WIDTH, originalWidth - ACCESS_BUTTON_WIDTH - ICON_BUTTON_GAP));

		class_4185 accessButton = class_4185.method_46430(
						McmI18n.component("mcm.action.open_short"),
						button -> client.method_1507(new McmMenuScreen(screen))
				)
				.method_46434(originalX + originalWidth - ACCESS_BUTTON_WIDTH, originalY, ACCESS_BUTTON_WIDTH, optionsButton.method_25364())
				.method_46431();
		accessButton.method_47400(class_7919.method_47407(McmI18n.component("mcm.action.open_menu.tooltip")));
		// Screens.getButtons returns a list that adds a widget to the screen when one is appended.
		Screens.getButtons(screen).add(accessButton);
	}

	private static void moveTopLeftUtilityButtons(class_442 screen) {
		List<class_339> buttons = Screens.getButtons(screen);
		class_339 languageButton = findButton(buttons, "options.language");
		class_339 accessibilityButton = findButton(buttons, "options.accessibility");
		int x = 4;
		int y = 4;
		if (languageButton != null) {
			languageButton.method_46421(x);
			languageButton.method_46419(y);
			// The accessibility button follows the language button after a gap of 4. If the
			// language button is absent, the accessibility button takes the starting position.
			x += languageButton.method_25368() + ICON_BUTTON_GAP;
		}
		if (accessibilityButton != null) {
			accessibilityButton.method_46421(x);
			accessibilityButton.method_46419(y);
		}
	}

	private static class_339 findButton(List<class_339> buttons, String translationKey) {
		for (class_339 button : buttons) {
			if (hasTranslationKey(button.method_25369(), translationKey)) {
				return button;
			}
		}
		return null;
	}

	private static class_339 findButtonByLiteral(List<class_339> buttons, String text) {
		for (class_339 button : buttons) {
			if (text.equals(button.method_25369().getString())) {
				return button;
			}
		}
		return null;
	}

	/**
	 * Only translatable components match, and literal text never does, so findButtonByLiteral
	 * serves as the second check.
	 */
	private static boolean hasTranslationKey(class_2561 component, String translationKey) {
		return component.method_10851() instanceof class_2588 translatableContents
				&& translationKey.equals(translatableContents.method_11022());
	}
}
