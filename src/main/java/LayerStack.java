/*
 * Wraps the layer manager so that appending, painting at the origin and per-frame updating all
 * hold the same lock and never interleave.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;

public final class LayerStack extends LayerManager {
    public final synchronized void append(Layer layer) {
        super.append(layer);
    }

    public final synchronized void paintLayers(Graphics g) {
        super.paint(g, 0, 0);
    }

    public final synchronized void updateLayers() {
        AnimatedSprite spr;
        // Walking from the last index down means a removal only shifts layers already visited;
        // every layer must be an AnimatedSprite or the cast fails.
        for (int i = getSize() - 1; i >= 0; i--) {
            spr = (AnimatedSprite) getLayerAt(i);
            if (spr.isVisible()) {
                spr.updateFrame();
            } else {
                remove(spr);
            }
        }
    }
}
