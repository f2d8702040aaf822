// Stand-in for Minecraft's list widget (class_4280) with entries (class_4281): rows of the item height from the top of
// the list, scrolled by the wheel; a click goes to the entry under the pointer and, unless the entry takes it,
// selects it.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Unlike the game, this stub draws the list with flat fills and no sprites, and places rows,
 * scrolls and selects by its own arithmetic, so its positions prove nothing about the game's
 * layout.
 */
public abstract class class_4280<E extends class_4280.class_4281<E>> extends class_339 {
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E selected;
    private double scroll;

    public class_4280(class_310 client, int width, int height, int y, int itemHeight) {
        // The client argument is dropped here, while the game's list keeps it in a field.
        super(0, y, width, height, class_2561.method_43473());
        this.itemHeight = itemHeight;
    }

    /** Replaces the entries. */
    public void method_25314(Collection<E> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
        this.scroll = Math.min(this.scroll, maxScroll());
    }

    public void method_25313(E entry) {
        this.selected = entry;
    }

    /** Row width. */
    public int method_25322() {
        return 220;
    }

    /** Scrollbar x. */
    protected int method_65507() {
        return method_46426() + method_25368() - 6;
    }

    /** Whether the list draws its own scrollbar. */
    protected boolean method_73379() {
        return true;
    }

    /** Draws the list's background. */
    protected void method_57713(class_332 context) {
        // This stub fills translucent black where the game draws a textured list background.
        context.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), 0x80000000);
    }

    /** Entry count. */
    protected int method_25340() {
        return this.entries.size();
    }

    /** Row top of an entry. */
    protected int method_25337(int index) {
        return method_46427() - (int) this.scroll + index * this.itemHeight;
    }

    /** Stand-in only: the entries, in order. */
    public List<E> entries() {
        return this.entries;
    }

    /** Stand-in only. */
    public E selected() {
        return this.selected;
    }

    private int maxScroll() {
        return Math.max(0, this.entries.size() * this.itemHeight - method_25364());
    }

    private int rowLeft() {
        return method_46426() + (method_25368() - method_25322()) / 2;
    }

    private E entryAt(double mouseX, double mouseY) {
        if (!contains(mouseX, mouseY) || mouseX < rowLeft() || mouseX >= rowLeft() + method_25322()) {
            return null;
        }
        int index = (int) Math.floor((mouseY - method_25337(0)) / this.itemHeight);
        return index >= 0 && index < this.entries.size() ? this.entries.get(index) : null;
    }

    @Override
    protected void draw(class_332 context, int mouseX, int mouseY, float delta) {
        method_57713(context);
        E hovered = entryAt(mouseX, mouseY);
        context.clip(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364());
        for (int index = 0; index < this.entries.size(); index++) {
            int top = method_25337(index);
            if (top + this.itemHeight > method_46427() && top < method_46427() + method_25364()) {
                E entry = this.entries.get(index);
                entry.x = rowLeft();
                entry.y = top;
                entry.method_25343(context, mouseX, mouseY, entry == hovered, delta);
            }
        }
        context.unclip();
        if (method_73379() && maxScroll() > 0) {
            int thumb = Math.max(16, method_25364() * method_25364() / (this.entries.size() * this.itemHeight));
            int thumbTop = method_46427() + (int) (this.scroll * (method_25364() - thumb) / maxScroll());
            context.method_25294(method_65507(), thumbTop, method_65507() + 6, thumbTop + thumb, 0xFF808080);
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!this.field_22763 || !this.field_22764 || !contains(click.comp_4798(), click.comp_4799())) {
            return false;
        }
        E entry = entryAt(click.comp_4798(), click.comp_4799());
        if (entry != null) {
            entry.x = rowLeft();
            entry.y = method_25337(this.entries.indexOf(entry));
            if (!entry.method_25402(click, doubled)) {
                method_25313(entry);
            }
        }
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        this.scroll = Math.max(0, Math.min(maxScroll(), this.scroll - verticalAmount * this.itemHeight / 2.0));
        return true;
    }

    /** An entry of the list. */
    public abstract static class class_4281<E extends class_4281<E>> implements class_364 {
        int x;
        int y;

        /** Narration text. */
        public abstract class_2561 method_37006();

        /** Draws the entry at its row (method_73380, method_73382). */
        public abstract void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float delta);

        /** Row left. */
        public int method_73380() {
            return this.x;
        }

        /** Row top. */
        public int method_73382() {
            return this.y;
        }
    }
}
