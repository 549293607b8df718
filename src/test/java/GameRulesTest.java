/*
 * Checks the field rules on stages built by FieldStage, ticking the Clock by hand with one action
 * byte per tick. The fire helper waits 16 idle ticks, fires once, and ticks until the tank's
 * shotCount is back to 0, which is when its shot has stopped. Some tests reach past the API:
 * reflection moves power-up start times a minute into the past to force them to expire. The HUD
 * test probes the touch layout pixel by pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the field: moving and walls, shots and armour, power-ups and their expiry, lives,
 * the saved progress and the HUD's touch areas.
 */
public class GameRulesTest {

    private static final byte UP = MainCanvas.ACTION_UP;
    private static final byte FIRE = MainCanvas.ACTION_FIRE;
    private static final String E = FieldStage.EMPTY;

    @Before
    public void startPhone() {
        Phone.start();
        GameProgress.reset();
    }

    private static void fire(final Clock clock, final Tank tank) {
        FieldStage.tick(clock, 0, 16);
        FieldStage.tick(clock, FIRE, 1);
        FieldStage.tickUntil(clock, 0, () -> 0 == tank.shotCount);
    }

    @Test
    public void waterStopsTanksButNotShotsBricksBreakAndSteelNeedsAPiercingShot() {
        // Column 4 holds steel in row 4, brick in row 8 and water in row 11. The tank moving up
        // stops below the water, and its shots travel up that column.
        final Clock clock = FieldStage.build("", E, E, E, E, "....S", E, E, E, "....B", E, E, "....W");
        final Tank tank = FieldStage.tank(clock);
        FieldStage.tick(clock, UP, 5);
        assertEquals(192, tank.y);
        // The first shot passes the water, which stays WATER, and breaks the brick. The second
        // shot leaves the steel in place. After setLevel(3), the third shot clears the steel.
        fire(clock, tank);
        assertEquals(0, clock.map.getCell(4, 8));
        assertEquals(BaseSprite.WATER, clock.map.getCell(4, 11));
        fire(clock, tank);
        assertEquals(BaseSprite.STEEL, clock.map.getCell(4, 4));
        tank.setLevel(3);
        fire(clock, tank);
        assertEquals(0, clock.map.getCell(4, 4));
    }

    @Test
    public void armourAndPointsGoByEnemyKindAndAPlayersKillScores() {
        final Clock clock = FieldStage.build("");
        // An enemy of kind 3 takes four hits: the first three leave it whole and unchanged, the
        // fourth destroys it, and it is worth 400 points.
        final BaseSprite armoured = BaseSprite.createEnemy(clock, 3, 50, 0, 0);
        for (int i = 0; i < 3; i++) {
            armoured.onHit();
            assertFalse(armoured.destroyed || armoured.hasChanged());
        }
        armoured.onHit();
        assertTrue(armoured.destroyed && armoured.hasChanged());
        assertEquals(400, armoured.getValue());

        final Tank tank = FieldStage.tank(clock);
        // Placed 48 pixels straight above the tank, in the line of its shot. The kill gives the
        // player 100 points, which are also recorded under kind 0 in killsByType.
        final BaseSprite basic = BaseSprite.createEnemy(clock, 0, 51, tank.x, tank.y - 48);
        basic.onAnimationEnd();
        Tank.immobile = true;
        fire(clock, tank);
        assertTrue(basic.destroyed);
        assertEquals(100, clock.players[0].score);
        assertEquals(100, clock.players[0].killsByType[0]);
    }

    @Test
    public void powerUpsDoWhatTheySayWithTheBonusSoundAndWearOff() throws Exception {
        final SoundLog sounds = new SoundLog();
        // Rows 11 and 12 put bricks around an E in column 6. Fortifying turns cell (5, 11) to
        // steel, and it becomes brick again once that effect expires.
        final Clock clock = FieldStage.build("", E, E, E, E, E, E, E, E, E, E, E, ".....BBB", ".....BEB");
        final Tank tank = FieldStage.tank(clock);
        final int lives = clock.players[0].lives;
        // The shield is cleared first, so the later shielded check proves that a pickup set it.
        tank.shielded = false;
        // Each pickup kind, 5 down to 0, is placed on the tank and taken on the next tick, giving
        // one bonus sound per kind, six in all.
        for (int kind = 5; kind >= 0; kind--) {
            BaseSprite.pickup.place(kind, tank.x, tank.y);
            FieldStage.tick(clock, 0, 1);
            assertFalse(BaseSprite.pickup.isVisible());
        }
        assertEquals(6, sounds.count("bonus"));
        assertTrue(tank.shielded);
        assertTrue(clock.engine.isSpeedBoost());
        assertTrue(Tank.immobile);
        assertEquals(BaseSprite.STEEL, clock.map.getCell(5, 11));
        assertEquals(lives + 1, clock.players[0].lives);
        assertEquals(1, tank.level);
        assertEquals(1, clock.players[0].level);

        // Sets entries 1 and 2 of Tank's effectStart, and PowerUps' fortifiedAt, to a minute ago,
        // so a single tick shows the speed boost, the immobility and the steel ring all expired.
        final long past = Clock.now() - 60000;
        final Field effectStart = Tank.class.getDeclaredField("effectStart");
        effectStart.setAccessible(true);
        ((long[]) effectStart.get(null))[1] = past;
        ((long[]) effectStart.get(null))[2] = past;
        final Field fortified = PowerUps.class.getDeclaredField("fortifiedAt");
        fortified.setAccessible(true);
        fortified.setLong(null, past);
        FieldStage.tick(clock, 0, 1);
        assertFalse(clock.engine.isSpeedBoost());
        assertFalse(Tank.immobile);
        assertEquals(BaseSprite.BRICK, clock.map.getCell(5, 11));

        // A carrier enemy puts a pickup on the field when it is hit.
        final BaseSprite carrier = BaseSprite.createEnemy(clock, 0, 60, 0, 0);
        carrier.carrier = true;
        carrier.onHit();
        assertTrue(BaseSprite.pickup.isVisible());
    }

    @Test
    public void aLostLifeRespawnsTheTankShieldedAtItsLevelZero() {
        final Clock clock = FieldStage.build("");
        final Tank tank = FieldStage.tank(clock);
        // The shield is off so the hit counts. The tank is replaced by a new object, shielded and
        // back at level 0 although it was at level 2; once only one life is left, a hit ends the
        // game.
        tank.shielded = false;
        clock.setTankLevel(0, 2);
        tank.onHit();
        assertEquals(2, clock.players[0].lives);
        FieldStage.tickUntil(clock, 0, () -> FieldStage.tank(clock) != tank);
        assertNotSame(tank, FieldStage.tank(clock));
        assertTrue(FieldStage.tank(clock).shielded);
        assertEquals(0, FieldStage.tank(clock).level);
        assertFalse(clock.isOver());
        FieldStage.tank(clock).shielded = false;
        clock.players[0].lives = 1;
        FieldStage.tank(clock).onHit();
        assertTrue(clock.isOver());
    }

    @Test
    public void progressIsSavedAndLoaded() {
        GameProgress.setLives(5);
        GameProgress.setScore(1200);
        GameProgress.setLevel(2);
        GameProgress.setBonus(300);
        GameProgress.setStage(7);
        // save stores the values, reset returns to the defaults (3 lives, stage 1) without erasing
        // what was saved, and startRun loads the saved values back.
        GameProgress.save();
        GameProgress.reset();
        assertEquals(3, GameProgress.getLives());
        assertEquals(1, GameProgress.getStage());
        GameProgress.startRun();
        assertEquals(5, GameProgress.getLives());
        assertEquals(1200, GameProgress.getScore());
        assertEquals(2, GameProgress.getLevel());
        assertEquals(300, GameProgress.getBonus());
        assertEquals(7, GameProgress.getStage());
    }

    @Test
    public void hudPlacesTheFieldAndReadsTheTouchControls() {
        final HudLayer hud = new HudLayer();
        hud.drawHud(Image.createImage(240, 320).getGraphics(), 240, 320, "Thoát", "Tạm nghỉ", true);
        final int[] view = hud.layoutHud(240, 320);
        // On a 240 x 320 screen, the field sits at (16, 24) and is 208 x 208.
        assertEquals(16, view[0]);
        assertEquals(24, view[1]);
        assertEquals(208, view[2]);
        assertEquals(208, view[3]);
        assertTrue(hud.isInLeftLabel(6, 318));
        assertTrue(hud.isInRightLabel(234, 318));
        assertFalse(hud.isInLeftLabel(120, 318));
        // Scans column x = 200 from top to bottom for the first and last rows of the fire button;
        // their midpoint is the y along which the direction pad is probed.
        int top = -1;
        int bottom = -1;
        for (int y = 0; y < 320; y++) {
            if (MainCanvas.ACTION_FIRE == hud.getTouchDirection(200, y)) {
                bottom = y;
                top = top < 0 ? y : top;
            }
        }
        final int centreY = (top + bottom) / 2;
        // On that row, x 75 reads as right and x 25 as left. At x 50, 25 pixels above reads as up,
        // and at x 70, 20 pixels below reads as down. x 120, between the pad and the button, gives
        // no action.
        assertEquals(MainCanvas.ACTION_RIGHT, hud.getTouchDirection(75, centreY));
        assertEquals(MainCanvas.ACTION_LEFT, hud.getTouchDirection(25, centreY));
        assertEquals(MainCanvas.ACTION_UP, hud.getTouchDirection(50, centreY - 25));
        assertEquals(MainCanvas.ACTION_DOWN, hud.getTouchDirection(70, centreY + 20));
        assertEquals(0, hud.getTouchDirection(120, centreY));
    }
}
