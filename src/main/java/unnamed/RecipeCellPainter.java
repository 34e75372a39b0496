/*
 * Hands each visible row of the crafting list to the owning screen, which draws that recipe's
 * card.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Paints the recipe cells of the crafting list. */
class RecipeCellPainter implements ItemListRenderer {
    final Vector recipes;
    final CraftScreen owner;

    RecipeCellPainter(CraftScreen owner, Vector recipes) {
        this.owner = owner;
        this.recipes = recipes;
    }

    /**
     * i indexes the vector captured at construction.
     */
    public void drawCell(Graphics g, int i, int cx, int cy, int cw, int itemH) {
        owner.paintRecipeCell(g, (Recipe) recipes.elementAt(i), i, cx, cy, cw, itemH);
    }
}
