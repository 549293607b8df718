import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class MapLayer extends TiledLayer
{
    /**
     * A TiledLayer whose setCell is synchronized, so concurrent setCell calls on one layer run one
     * at a time.
     */
    public MapLayer(int columns, int rows, Image image, int tileWidth, int tileHeight) {
        super(columns, rows, image, tileWidth, tileHeight);
    }

    public final synchronized void setCell(int column, int row, int tileIndex) {
        super.setCell(column, row, tileIndex);
    }
}
