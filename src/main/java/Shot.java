import javax.microedition.lcdui.game.Layer;

/**
 * A shell in flight. It stops at the field's edge, at a wall (brick breaks, steel only when
 * piercing, water and trees let it pass), at another shot (both go), at a tank of the other side
 * (hit) or at the base (game over). A player's shell that meets the other player freezes it.
 */
public final class Shot extends Actor {

    private static final int SIZE = 4;
    /** Longest move between two collision checks, in pixels. */
    private static final int STEP = 2;

    public boolean piercing = false;
    private final BaseSprite owner;
    private long lastMove;
    private float remainder = 0;

    /**
     * Leaves the owner's gun in its direction and joins the field.
     */
    public Shot(final BaseSprite owner) {
        super(Assets.getShotImage(), SIZE, SIZE);
        this.owner = owner;
        this.layer = 2;
        this.speed = 0.072f;
        this.id = new Integer(owner.clock.newId());
        final int size = Assets.getTileSize();
        final int centre = (size - SIZE) / 2;
        switch (owner.direction) {
            case UP:
                moveTo(owner.x + centre, owner.y - SIZE);
                break;
            case DOWN:
                moveTo(owner.x + centre, owner.y + size);
                break;
            case LEFT:
                moveTo(owner.x - SIZE, owner.y + centre);
                break;
            default:
                moveTo(owner.x + size, owner.y + centre);
                break;
        }
        setDirection(owner.direction);
        this.lastMove = Clock.now();
        BaseSprite.group.append(this);
    }

    /**
     * Moves on at its speed, checking what it meets every few pixels.
     */
    public void update() {
        if (!isVisible()) {
            return;
        }
        final long now = Clock.now();
        final float distance = this.speed * Math.min(now - this.lastMove, 200) + this.remainder;
        this.lastMove = now;
        int pixels = (int) distance;
        this.remainder = distance - pixels;
        if (hits()) {
            return;
        }
        while (pixels > 0 && isVisible()) {
            final int step = Math.min(STEP, pixels);
            pixels -= step;
            switch (this.direction) {
                case UP:
                    moveTo(this.x, this.y - step);
                    break;
                case DOWN:
                    moveTo(this.x, this.y + step);
                    break;
                case LEFT:
                    moveTo(this.x - step, this.y);
                    break;
                default:
                    moveTo(this.x + step, this.y);
                    break;
            }
            if (hits()) {
                return;
            }
        }
    }

    /**
     * Checks the edge, walls, shots and tanks at the current place; true when the shot went.
     */
    private boolean hits() {
        if (this.x < 0 || this.y < 0 || this.x + SIZE > Viewport.getWidth() || this.y + SIZE > Viewport.getHeight()) {
            stop(true);
            return true;
        }
        if (hitsWall()) {
            stop(true);
            return true;
        }
        for (int i = 0; i < BaseSprite.group.getSize(); i++) {
            final Layer layer = BaseSprite.group.getLayerAt(i);
            if (layer == this || layer == this.owner || !layer.isVisible() || !(layer instanceof Actor)) {
                continue;
            }
            final Actor actor = (Actor) layer;
            if (layer instanceof Shot) {
                final Shot other = (Shot) layer;
                if (other.owner != this.owner && overlaps(this.x, this.y, SIZE, SIZE, other.x, other.y, SIZE, SIZE)) {
                    other.stop(false);
                    stop(false);
                    return true;
                }
            } else if (layer instanceof BaseSprite && hitsTank((BaseSprite) actor)) {
                return true;
            }
        }
        return false;
    }

    private boolean hitsTank(final BaseSprite tank) {
        final int size = Assets.getTileSize();
        if (tank.destroyed || !overlaps(this.x, this.y, SIZE, SIZE, tank.x, tank.y, size, size)) {
            return false;
        }
        if (tank.type != this.owner.type) {
            tank.onHit();
            if (2 == this.owner.type) {
                ((Tank) this.owner).handleEvent(tank);
            }
        } else if (2 == tank.type) {
            ((Tank) tank).freeze();
        } else {
            // Enemy shells pass through enemies.
            return false;
        }
        stop(true);
        return true;
    }

    /**
     * Breaks what the shot's box touches: brick always, steel when piercing; the base is
     * destroyed. Water, trees and ice let it pass.
     */
    private boolean hitsWall() {
        final MapLayer map = this.owner.map;
        if (null == map) {
            return false;
        }
        final int size = Assets.getTileSize();
        boolean hit = false;
        for (int row = this.y / size; row <= (this.y + SIZE - 1) / size; row++) {
            for (int col = this.x / size; col <= (this.x + SIZE - 1) / size; col++) {
                final int cell = map.getCell(col, row);
                if (BaseSprite.BRICK == cell || (BaseSprite.STEEL == cell && this.piercing)) {
                    this.owner.clock.setCell(col, row, 0);
                    hit = true;
                } else if (BaseSprite.STEEL == cell || BaseSprite.BASE_DESTROYED == cell) {
                    hit = true;
                } else if (BaseSprite.BASE == cell) {
                    this.owner.clock.setCell(col, row, BaseSprite.BASE_DESTROYED);
                    this.owner.clock.baseDestroyed();
                    hit = true;
                }
            }
        }
        return hit;
    }

    /**
     * The shot goes, with an impact puff at its nose when it hit something; the owner may fire
     * again.
     */
    private void stop(final boolean impact) {
        if (!isVisible()) {
            return;
        }
        setVisible(false);
        if (this.owner.shotCount > 0) {
            this.owner.shotCount--;
        }
        if (impact) {
            int noseX = this.x + SIZE / 2;
            int noseY = this.y + SIZE / 2;
            switch (this.direction) {
                case UP:
                    noseY = this.y;
                    break;
                case DOWN:
                    noseY = this.y + SIZE;
                    break;
                case LEFT:
                    noseX = this.x;
                    break;
                default:
                    noseX = this.x + SIZE;
                    break;
            }
            new AnimatedSprite(2, noseX, noseY, this.direction);
        }
    }
}
