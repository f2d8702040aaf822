// Stand-in for Fabric API's screen access: a screen's widgets as a live list.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    private Screens() {
    }

    /** Live: a button added to the list is drawn and clickable. */
    public static List<class_339> getButtons(class_437 screen) {
        return screen.widgets();
    }
}
