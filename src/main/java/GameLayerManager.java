import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;

/**
 * Extended layer manager appends layers differently.
 */
public final class GameLayerManager extends LayerManager {

	/**
	 * Append layers but always keeps the current last two layers at the end.
	 * 
	 * @param l
	 *            layer to be added
	 */
	public synchronized void append(Layer l) {
		// Needs at least two existing layers, and both must be MapLayer, or the index or the cast
		// fails. These steps keep those two layers last.
		int size = getSize();
		// Backup the last two layer
		int index = size - 2;

		final MapLayer secondLast = getPenultimateLayer();
		final MapLayer lastLayer = getLastLayer();
		// MicroEmulator's LayerManager does not take a layer out when it is inserted again, as
		// MIDP says it does, so the two map layers are taken out first.
		remove(secondLast);
		remove(lastLayer);
		insert(l, index);
		insert(secondLast, index + 1);
		super.append(lastLayer);
	}

	private MapLayer getPenultimateLayer() {
		return (MapLayer) getLayerAt(getSize() - 2);
	}

	private MapLayer getLastLayer() {
		return (MapLayer) getLayerAt(getSize() - 1);
	}

	/**
	 * Counts the layers beyond three fixed ones.
	 */
	public int getExtraLayerCount() {
		return getSize() - 3;
	}

	/**
	 * Remove all hidden layers
	 * 
	 */
	public synchronized void removeHiddenLayers() {
		
		// Only indexes from getSize()-3 down to 2 are examined, and each one must be an Actor.
		// Walking downward means a removal never shifts a layer that is still to be checked.
		for (int i = getExtraLayerCount(); i > 1; i--) {
			final Actor layer = (Actor) getLayerAt(i);
			if (!layer.isVisible()) {
				remove(layer);
			}
		}
	}

	public synchronized void paintAll(final Graphics g) {
		paint(g, 0, 0);
	}

	public synchronized void clearLayers() {
		int size = getSize();
		// size is captured first, and index 0 is always removed because each removal shifts the
		// rest down.
		for (int x = 0; x < size; ++x) {
			remove(getLayerAt(0));
		}
	}
}
