/*
 * A screen for editing one discovered mod's config files as raw text, limited to the config scope
 * that is currently selected. method_25426 builds a multi-line editor and buttons that step
 * through the scope's files, cycle the scope, reload, save and go back. Files are read with
 * McmModService.loadEditorContent and written with writeConfigFile. fileIndex picks from
 * scopedConfigFiles, which is fetched again on every use, while editorFile records which file the
 * editor's text came from, so a save only goes to that file. Cycling the scope opens a fresh
 * screen instance instead of reloading this one.
 */
package org.nordatec.mcm.client.gui;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7529;
import net.minecraft.class_7919;

import org.nordatec.mcm.Mcm;
import org.nordatec.mcm.McmI18n;
import org.nordatec.mcm.service.McmModService;

@Environment(EnvType.CLIENT)
public class McmTextEditorScreen extends class_437 {
	/**
	 * Opaque ARGB colors; each legend entry is drawn in the accent it names.
	 */
	private static final int OPAQUE_WHITE = 0xFFFFFFFF;
	private static final int ACCENT_AQUA = 0xFF66D9EF;
	private static final int ACCENT_BLUE = 0xFF7FB8FF;
	private static final int ACCENT_GOLD = 0xFFF4BF75;
	private static final int ACCENT_GREEN = 0xFFA6E22E;
	private static final int ACCENT_GRAY = 0xFF9CA3AF;

	private final class_437 parent;
	private final McmModService.DiscoveredMod mod;
	private class_7529 editor;
	private class_4185 scopeButton;
	private class_4185 previousFileButton;
	private class_4185 nextFileButton;
	private int fileIndex;
	// The file whose text the editor holds; null until a file has loaded.
	private Path editorFile;
	/**
	 * An empty component means no message; the status line is drawn only when its text is not
	 * blank.
	 */
	private class_2561 status = class_2561.method_43473();

	public McmTextEditorScreen(class_437 parent, McmModService.DiscoveredMod mod) {
		super(McmI18n.component("mcm.action.text_editor"));
		this.parent = parent;
		this.mod = mod;
	}

	@Override
	protected void method_25426() {
		// The editor starts at x 20 and y 88, with 20-pixel side margins, and ends 60 pixels above
		// the bottom: a screen 480 high gives an editor 332 high that ends at y 420.
		int left = 20;
		int editorTop = 88;
		int editorWidth = field_22789 - 40;
		int editorHeight = field_22790 - 148;
		this.editor = class_7529.method_71507()
				.method_71508(left)
				.method_71512(editorTop)
				.method_71510(white(McmI18n.component("mcm.editor.placeholder")))
				.method_71514(OPAQUE_WHITE)
				.method_71511(true)
				.method_71516(OPAQUE_WHITE)
				.method_71513(true)
				.method_71515(true)
				.method_71509(this.field_22793, editorWidth, editorHeight, McmI18n.component("mcm.action.text_editor"));
		this.editor.method_44402(200_000);
		this.method_37063(this.editor);

		this.previousFileButton = this.method_37063(McmScreenUtil.styledButton(
				20,
				30,
				20,
				20,
				white(class_2561.method_43470("<")),
				button -> {
					// Checks the index bounds on its own, not only relying on the button being
					// disabled.
					if (this.fileIndex > 0) {
						this.fileIndex--;
						this.loadCurrentFile();
						this.updateFileButtons();
					}
				}
		));
		this.nextFileButton = this.method_37063(McmScreenUtil.styledButton(
				44,
				30,
				20,
				20,
				white(class_2561.method_43470(">")),
				button -> {
					// The list size is read on every press; with no files, size() - 1 is -1 and
					// the index never advances.
					if (this.fileIndex < this.scopedConfigFiles().size() - 1) {
						this.fileIndex++;
						this.loadCurrentFile();
						this.updateFileButtons();
					}
				}
		));
		// Must run after both arrow fields are assigned, because it reads both of them.
		this.updateFileButtons();
		this.scopeButton = this.method_37063(McmScreenUtil.styledButton(
				72,
				30,
				120,
				20,
				white(class_2561.method_43473()),
				button -> {
					// The new instance starts again at file index 0 and loads that file itself;
					// passing the same parent keeps Back returning to the original screen.
					Mcm.cycleConfigScope();
					if (this.field_22787 != null) {
						this.field_22787.method_1507(new McmTextEditorScreen(this.parent, this.mod));
					}
				}
		));
		this.scopeButton.method_47400(class_7919.method_47407(McmI18n.component("mcm.editor.scope_cycle")));
		this.scopeButton.method_25355(white(McmI18n.component("mcm.scope.button", McmModService.scopeLabel(Mcm.configScope()))));

		// The three right-hand buttons sit at width minus 260, 186 and 112, with widths 70, 70 and
		// 92 and four-pixel gaps, so Back ends 20 pixels from the right edge.
		this.method_37063(McmScreenUtil.styledButton(
				this.field_22789 - 260,
				30,
				70,
				20,
				white(McmI18n.component("mcm.action.reload")),
				button -> this.loadCurrentFile()
		));
		this.method_37063(McmScreenUtil.styledButton(
				this.field_22789 - 186,
				30,
				70,
				20,
				white(McmI18n.component("mcm.action.save")),
				button -> this.saveCurrentFile()
		));
		this.method_37063(McmScreenUtil.styledButton(
				this.field_22789 - 112,
				30,
				92,
				20,
				white(class_2561.method_43471("gui.back")),
				button -> this.method_25419()
		));

		// The same three cases that loadCurrentFile checks: editor disabled, no files in this
		// scope, or load the selected file.
		if (!Mcm.advancedEditorEnabled()) {
			this.editor.method_44400("");
			this.status = McmI18n.component("mcm.editor.disabled");
		} else if (this.mod.hasConfigFiles(Mcm.configScope())) {
			this.loadCurrentFile();
		} else {
			this.editor.method_44400("");
			this.status = McmI18n.component("mcm.editor.no_files");
		}
	}

	// Enable the file arrows only where there is a file to move to.
	private void updateFileButtons() {
		// With three files, index 0 disables only the back arrow and index 2 disables only the
		// forward arrow; with no files both are disabled, since the limit becomes -1.
		this.previousFileButton.field_22763 = this.fileIndex > 0;
		this.nextFileButton.field_22763 = this.fileIndex < this.scopedConfigFiles().size() - 1;
	}

	@Override
	public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
		// The order sets the layering: backdrop and labels first, then the superclass's widgets
		// including the editor, then the scrollbar over the editor area, and the custom button
		// look last.
		McmScreenUtil.renderOverlayBackground(this, guiGraphics);
		guiGraphics.method_27534(this.field_22793, white(class_2561.method_43470(this.mod.displayName())), this.field_22789 / 2, 14, OPAQUE_WHITE);
		guiGraphics.method_60649(this.field_22793, white(this.currentFileLabel()), 70, 36, OPAQUE_WHITE, 0x80000000);
		this.renderEditorLegend(guiGraphics);
		if (!this.status.getString().isBlank()) {
			guiGraphics.method_60649(this.field_22793, white(this.status), 20, this.field_22790 - 20, OPAQUE_WHITE, 0x80000000);
		}
		super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
		this.renderEditorScrollbar(guiGraphics);
		McmScreenUtil.renderStyledButtons(this, guiGraphics);
	}

	@Override
	public void method_25419() {
		// Shows the parent without saving anything, and does nothing when no client is set.
		if (this.field_22787 != null) {
			this.field_22787.method_1507(this.parent);
		}
	}

	private void loadCurrentFile() {
		if (!Mcm.advancedEditorEnabled()) {
			this.editor.method_44400("");
			this.status = McmI18n.component("mcm.editor.disabled");
			return;
		}
		if (!this.mod.hasConfigFiles(Mcm.configScope())) {
			this.editor.method_44400("");
			this.status = McmI18n.component("mcm.editor.no_files");
			return;
		}
		// On a load failure the editor keeps its previous text, which save does not write to this
		// file. Only the status line shows the exception type.
		try {
			this.editor.method_44400(McmModService.loadEditorContent(this.currentFile()));
			this.editorFile = this.currentFile();
			this.status = class_2561.method_43473();
		} catch (IOException exception) {
			this.status = McmI18n.component("mcm.editor.load_failed", exception.getClass().getSimpleName());
		}
	}

	private void saveCurrentFile() {
		// Saving is refused when the selected index no longer points at the file whose text is
		// loaded, for example after another file failed to load. After writing, the file is read
		// back so the editor shows what loadEditorContent returns for the stored file.
		if (!Mcm.advancedEditorEnabled() || !this.mod.hasConfigFiles(Mcm.configScope()) || !this.currentFile().equals(this.editorFile)) {
			return;
		}
		try {
			McmModService.writeConfigFile(this.currentFile(), this.editor.method_44405());
			this.editor.method_44400(McmModService.loadEditorContent(this.currentFile()));
			this.status = McmI18n.component("mcm.editor.saved");
		} catch (IOException exception) {
			this.status = McmI18n.component("mcm.editor.save_failed", exception.getClass().getSimpleName());
		}
	}

	/**
	 * Indexes straight into the scoped list; callers check hasConfigFiles before calling this.
	 */
	private Path currentFile() {
		return this.scopedConfigFiles().get(this.fileIndex);
	}

	private class_2561 currentFileLabel() {
		if (!Mcm.advancedEditorEnabled()) {
			return McmI18n.component("mcm.editor.disabled");
		}
		if (!this.mod.hasConfigFiles(Mcm.configScope())) {
			return McmI18n.component("mcm.editor.no_files");
		}
		// fileIndex is zero-based, so the second of five files shows as "example.toml [2/5]".
		return class_2561.method_43470(this.currentFile().getFileName().toString() + " [" + (this.fileIndex + 1) + "/" + this.scopedConfigFiles().size() + "]");
	}

	private void renderEditorLegend(class_332 guiGraphics) {
		if (!Mcm.advancedEditorEnabled() || !this.mod.hasConfigFiles(Mcm.configScope())) {
			return;
		}
		// Row 56 holds syntax, line count and scope, row 68 the hint, and row 80 the color legend
		// entries.
		int y = 56;
		guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.editor.syntax", McmModService.editorSyntaxLabel(this.currentFile()))), 20, y, OPAQUE_WHITE, 0x80000000);
		guiGraphics.method_60649(this.field_22793, white(McmI18n.component("mcm.editor.lines", McmModService.lineCount(this.editor.method_44405()))), 170, y, OPAQUE_WHITE, 0x80000000);
		guiGraphics.method_27535(this.field_22793, white(McmI18n.component("mcm.editor.hint")), 20, y + 12, 0xFFCFCFCF);
		guiGraphics.method_27535(this.field_22793, white(McmI18n.component("mcm.editor.scope", McmModService.scopeLabel(Mcm.configScope()))), 350, y, OPAQUE_WHITE);
		guiGraphics.method_27535(this.field_22793, McmI18n.component("mcm.editor.legend.section"), 20, y + 24, ACCENT_AQUA);
		guiGraphics.method_27535(this.field_22793, McmI18n.component("mcm.editor.legend.boolean"), 110, y + 24, ACCENT_BLUE);
		guiGraphics.method_27535(this.field_22793, McmI18n.component("mcm.editor.legend.number"), 200, y + 24, ACCENT_GOLD);
		guiGraphics.method_27535(this.field_22793, McmI18n.component("mcm.editor.legend.string"), 278, y + 24, ACCENT_GREEN);
		guiGraphics.method_27535(this.field_22793, McmI18n.component("mcm.editor.legend.comment"), 378, y + 24, ACCENT_GRAY);
	}

	private void renderEditorScrollbar(class_332 guiGraphics) {
		if (this.editor == null || !this.editor.field_22764) {
			return;
		}
		// The track runs from y 92 to 64 pixels above the bottom, assuming 10 pixels per line. At
		// height 480 the track is 324 high and shows 32 lines; 100 lines give a thumb of max(28,
		// 324 * 32 / 100) = 103, and the thumb always starts at the top of the track.
		int top = 92;
		int bottom = this.field_22790 - 64;
		int x = this.field_22789 - 33;
		int height = Math.max(1, bottom - top);
		int lineCount = Math.max(1, McmModService.lineCount(this.editor.method_44405()));
		int visibleLines = Math.max(1, height / 10);
		int thumbHeight = lineCount <= visibleLines ? height : Math.max(28, height * visibleLines / lineCount);
		// A black backing four pixels wider than the bar area on every side.
		guiGraphics.method_25294(x - 4, top - 4, x + 16, bottom + 4, 0xFF000000);
		McmScreenUtil.renderScrollbar(guiGraphics, x + 4, top, x + 11, bottom, top, top + Math.min(height, thumbHeight));
	}

	/**
	 * Fetched again on each call, using whatever scope is currently selected.
	 */
	private List<Path> scopedConfigFiles() {
		return this.mod.configFiles(Mcm.configScope());
	}

	private static class_2561 white(class_2561 component) {
		return component.method_27661().method_27692(class_124.field_1068);
	}
}
