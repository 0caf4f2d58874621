/*
 * Shows a target's inventory from a server payload. Main, armor, offhand and curio stacks each
 * arrive with a parallel list of contraband flags. init sizes the panel by the number of curio
 * rows and builds the alarm and close buttons. render paints each grid and keeps the first stack
 * found under the cursor for a tooltip. The alarm can be sent only once per screen, and the
 * alarmed flag carries that across init runs.
 */
package com.rennelia.passport.client.screen;

import com.rennelia.passport.client.render.Heads;
import com.rennelia.passport.network.ModNetwork;
import com.rennelia.passport.network.ModPayloads;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Shows a target's inventory with contraband slots painted red, and a button to sound the alarm. */
@OnlyIn(Dist.CLIENT)
public final class InventoryInspectionScreen extends Screen {
    /**
     * A cell is 18 px including a 1 px border; items are drawn 1 px in from the corner.
     */
    private static final int SLOT = 18;
    private static final int WIDTH = 186;

    private final ModPayloads.OpenInventoryInspectionS2C payload;
    /**
     * Set on the first alarm and never cleared while this screen lives.
     */
    private boolean alarmed;

    private int left, top, heightUsed;

    public InventoryInspectionScreen(ModPayloads.OpenInventoryInspectionS2C payload) {
        super(Component.literal("Inventory Inspection"));
        this.payload = payload;
    }

    private int curiosRows() {
        // Rounds up to whole rows of nine: 10 curios give (10 + 8) / 9 = 2 rows.
        return payload.curios().isEmpty() ? 0 : (payload.curios().size() + 8) / 9;
    }

    @Override
    protected void init() {
        // 166 px for the fixed content, plus a 14 px label and 18 px per curio row when there are
        // curios, plus 30 px for the button row. For example, two curio rows give 166 + 14 + 36 +
        // 30 = 246.
        this.heightUsed = 166 + (curiosRows() == 0 ? 0 : 14 + curiosRows() * SLOT) + 30;
        this.left = (this.width - WIDTH) / 2;
        this.top = (this.height - heightUsed) / 2;

        Button alarm = addRenderableWidget(Button.builder(Component.literal(alarmed ? "Alarm Sounded" : "Sound Alarm"), b -> {
            // The guard stops a second click from sending the alarm again, even before the button
            // is disabled.
            if (!alarmed) {
                alarmed = true;
                ModNetwork.soundAlarm(payload.targetId());
                b.setMessage(Component.literal("Alarm Sounded"));
                b.active = false;
            }
        }).bounds(left + 12, top + heightUsed - 26, 100, 20).build());
        // init runs again on resize; a rebuilt button still shows the alarm as sounded.
        alarm.active = !alarmed;
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(left + WIDTH - 72, top + heightUsed - 26, 60, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        renderBackground(graphics, mouseX, mouseY, partial);
        graphics.fill(left - 6, top - 6, left + WIDTH + 6, top + heightUsed + 6, 0xFF261A15);
        graphics.fill(left - 3, top - 3, left + WIDTH + 3, top + heightUsed + 3, 0xFFE4DCCB);
        graphics.fill(left, top, left + WIDTH, top + 20, 0xFF302D2B);
        graphics.drawCenteredString(font, "INVENTORY INSPECTION", left + WIDTH / 2, top + 6, 0xFFF5EAD2);

        Heads.draw(graphics, payload.targetId(), left + 12, top + 24, 12);
        graphics.drawString(font, payload.targetName(), left + 28, top + 26, 0xFF30281F, false);
        graphics.drawString(font, "Red slots = contraband",
                left + WIDTH - 12 - font.width("Red slots = contraband"), top + 26, 0xFF9B2B2B, false);

        int y = top + 42;
        ItemStack hovered = ItemStack.EMPTY;
        hovered = pickFirst(hovered, drawGrid(graphics, "MAIN INVENTORY",
                payload.main(), payload.mainFlags(), left + 12, y, 9, mouseX, mouseY));
        // The main grid is four rows of 18 px plus 14 px for the next label.
        y += 4 * SLOT + 14;
        hovered = pickFirst(hovered, drawGrid(graphics, "ARMOR", payload.armor(),
                payload.armorFlags(), left + 12, y, 9, mouseX, mouseY));
        // Offhand shares the armor row, five slots in: one slot clear of the four armor cells.
        hovered = pickFirst(hovered, drawGrid(graphics, "OFFHAND", payload.offhand(),
                payload.offhandFlags(), left + 12 + 5 * SLOT, y, 9, mouseX, mouseY));
        // One row of armor and offhand, plus 14 px for the curios label.
        y += SLOT + 14;
        if (curiosRows() > 0) {
            hovered = pickFirst(hovered, drawGrid(graphics, "CURIOS", payload.curios(),
                    payload.curiosFlags(), left + 12, y, 9, mouseX, mouseY));
        }

        // Widgets are drawn by hand after the grids, so they appear over the panel.
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partial);
        // The tooltip comes after the widgets so it lies over the buttons.
        if (!hovered.isEmpty()) {
            graphics.renderTooltip(font, hovered, mouseX, mouseY);
        }
    }

    /** Draws one labelled grid and returns the stack under the cursor, if any. */
    private ItemStack drawGrid(GuiGraphics graphics, String label, List<ItemStack> stacks,
                               List<Boolean> flags, int x, int y, int columns, int mouseX, int mouseY) {
        graphics.drawString(font, label, x, y, 0xFF756A58, false);
        ItemStack hovered = ItemStack.EMPTY;
        // Rows are rounded up and never fewer than one, so an empty list still draws a row.
        int rows = Math.max(1, (stacks.size() + columns - 1) / columns);
        // Main inventory is a fixed 9x4 block.
        if (label.equals("MAIN INVENTORY")) {
            rows = 4;
        }
        int gridTop = y + 12;
        // Named grids draw a fixed number of cells whatever the list size: 36, 4 and 1. Cells
        // beyond the list are drawn empty, and stacks beyond the count are not drawn. Only curios
        // are sized from their list.
        int cells = label.equals("MAIN INVENTORY") ? 36 : label.equals("ARMOR") ? 4
                : label.equals("OFFHAND") ? 1 : rows * columns;
        for (int i = 0; i < cells; i++) {
            int cx = x + (i % columns) * SLOT;
            int cy = gridTop + (i / columns) * SLOT;
            // A flag list shorter than the cells, or a null flag, counts as not contraband.
            boolean contraband = i < flags.size() && Boolean.TRUE.equals(flags.get(i));
            graphics.fill(cx, cy, cx + SLOT, cy + SLOT, contraband ? 0xFF9B2B2B : 0xFF8B8378);
            graphics.fill(cx + 1, cy + 1, cx + SLOT - 1, cy + SLOT - 1,
                    contraband ? 0xFFE8B4B4 : 0xFFC6BBA3);
            ItemStack stack = i < stacks.size() ? stacks.get(i) : ItemStack.EMPTY;
            if (!stack.isEmpty()) {
                graphics.renderItem(stack, cx + 1, cy + 1);
                graphics.renderItemDecorations(font, stack, cx + 1, cy + 1);
                // Hover is tested only on non-empty stacks, so empty cells never produce a
                // tooltip.
                if (mouseX >= cx && mouseX < cx + SLOT && mouseY >= cy && mouseY < cy + SLOT) {
                    hovered = stack;
                }
            }
        }
        return hovered;
    }

    /**
     * Keeps the earlier hovered stack, so the first grid that reports one wins.
     */
    private static ItemStack pickFirst(ItemStack current, ItemStack candidate) {
        return current.isEmpty() ? candidate : current;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
