/*
 * Checks the rules the player tests depend on: fixed-point arithmetic, record ordering, text
 * wrapping, multi-tap name entry, fish motion and sprite animation. One emulator serves the whole
 * class, since the checks call static helpers or private canvas methods by reflection, or build
 * their own Fish and Sprite without the game loop.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordComparator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Правила, на которых держатся дела игрока. */
public class RulesTest {

    /**
     * toFixed(40) / toFixed(1000) is 0.04 × 8192 = 327.68, truncated to 327.
     */
    private static final int FRAME = 327;   // 40 мс в фиксированной точке, как считает run()

    private static Phone phone;

    @BeforeClass
    public static void startPhone() throws Exception {
        phone = Phone.start();
    }

    @AfterClass
    public static void stopPhone() throws Exception {
        phone.stop();
    }

    @Test
    public void fixedPointKeepsSignsZeroAndSaturatesOnDivideByZero() {
        assertEquals(-24576, SharkAttackCanvas.toFixed(-3));
        // fromFixed truncates toward zero: -12288 is -1.5 and gives -1; 8191, just under one,
        // gives 0.
        assertEquals(-1, SharkAttackCanvas.fromFixed(-12288));
        assertEquals(0, SharkAttackCanvas.fromFixed(8191));
        // 1.5 × 2 = 3, with the product's sign following the operands' signs.
        assertEquals(24576, SharkAttackCanvas.fixedMultiply(12288, 16384));
        assertEquals(-24576, SharkAttackCanvas.fixedMultiply(-12288, 16384));
        assertEquals(24576, SharkAttackCanvas.fixedMultiply(-12288, -16384));
        assertEquals(0, SharkAttackCanvas.fixedMultiply(0, -16384));
        assertEquals(FRAME, SharkAttackCanvas.fixedDivide(SharkAttackCanvas.toFixed(40), SharkAttackCanvas.toFixed(1000)));
        assertEquals(-4096, SharkAttackCanvas.fixedDivide(SharkAttackCanvas.toFixed(1), SharkAttackCanvas.toFixed(-2)));
        // Division by zero does not throw: 0/0 gives 0, and a nonzero numerator saturates to plus
        // or minus Integer.MAX_VALUE by its sign.
        assertEquals(0, SharkAttackCanvas.fixedDivide(0, 0));
        assertEquals(Integer.MAX_VALUE, SharkAttackCanvas.fixedDivide(8192, 0));
        assertEquals(-Integer.MAX_VALUE, SharkAttackCanvas.fixedDivide(-8192, 0));
    }

    /**
     * Builds a record as an int score followed by a UTF name, the layout compare is given here.
     */
    private static byte[] record(int score) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(score);
        out.writeUTF("XXX");
        return bytes.toByteArray();
    }

    @Test
    public void compareOrdersRecordsByScoreAscending() throws Exception {
        // A lower score precedes, negatives included, so records order by ascending score.
        assertEquals(RecordComparator.PRECEDES, phone.canvas.compare(record(-5), record(3)));
        assertEquals(RecordComparator.FOLLOWS, phone.canvas.compare(record(300), record(20)));
        assertEquals(RecordComparator.EQUIVALENT, phone.canvas.compare(record(7), record(7)));
    }

    private static String[] wrap(String text) throws Exception {
        // Calls private wrapText with width 230; it returns the line count and leaves the lines in
        // wrappedLines.
        int count = ((Integer) phone.call("wrapText", new Class[]{String.class, int.class, int.class},
                new Object[]{text, new Integer(230), new Integer(1)})).intValue();
        String[] lines = new String[count];
        System.arraycopy((String[]) phone.get("wrappedLines"), 0, lines, 0, count);
        return lines;
    }

    @Test
    public void wrapTextBreaksAfterBreakCharactersOnTildeAndInsideLongWords() throws Exception {
        // A break keeps the trailing space on the first line, a hyphen also allows one, a tilde
        // forces one and is dropped with no empty first line, and a 25-letter word is cut after
        // 19.
        assertArrayEquals(new String[]{"Вы хотите выйти из ", "игры?"}, wrap("Вы хотите выйти из игры?"));
        assertArrayEquals(new String[]{"ааааааааааааааа-", "бббббб"}, wrap("ааааааааааааааа-бббббб"));
        assertArrayEquals(new String[]{"аб", "вг"}, wrap("~аб~вг"));
        assertArrayEquals(new String[]{"ххххххххххххххххххх", "хххххх"}, wrap("ххххххххххххххххххххххххх"));
    }

    private static String type(int[] keys) throws Exception {
        // Resets buffer, cursor and last key and turns name entry on directly; only keyReleased is
        // sent, so the letter is readable once the event has run.
        phone.set("nameChars", new char[]{' ', ' ', ' ', ' ', ' ', ' '});
        phone.set("nameCursor", new Integer(0));
        phone.set("lastKey", new Integer(-1));
        phone.set("enteringName", Boolean.TRUE);
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            phone.release(keys[i]);
            shown.append(((char[]) phone.get("nameChars"))[0]);
        }
        return shown.toString();
    }

    @Test
    public void nameKeysCycleTheirLettersThenTheDigit() throws Exception {
        // The same key moves to its next letter, then the digit, then wraps.
        assertEquals("ABC2A", type(new int[]{'2', '2', '2', '2', '2'}));
        assertEquals("PQRS7P", type(new int[]{'7', '7', '7', '7', '7', '7'}));
        assertEquals("TUV8T", type(new int[]{'8', '8', '8', '8', '8'}));
        assertEquals("WXYZ9W", type(new int[]{'9', '9', '9', '9', '9', '9'}));
    }

    @Test
    public void nameEntryStartsNewLettersClearsAndStopsAtSixLetters() throws Exception {
        // Key code -4 ends the cycle, so the second 3 starts a new D in slot 2, which left soft
        // (-6) erases before 6 writes M.
        type(new int[]{'2', '3', -4, '3', -6, '6'});
        assertEquals("ADM   ", new String((char[]) phone.get("nameChars")));
        type(new int[]{'2', '3', '4', '5', '6', '7', '8', '9'});
        assertEquals("ADGJMP", new String((char[]) phone.get("nameChars")));
        // Eight keys give only six letters; the cursor stops at 6.
        assertEquals(6, phone.getInt("nameCursor"));
    }

    @Test
    public void fishMovesByItsSpeedsKeepingFractionsOfAPixel() {
        Fish fish = new Fish(Image.createImage(201, 120), 67, 40);
        fish.setMaxSpeedX(175);
        // 300 is clamped to 175; 25 frames are 8175/8192 of a second, so x reaches 174, y 29, and
        // -20 px/s gives -19, with fractions carried between updates.
        fish.setSpeedX(300);
        fish.setVelocityY(30);
        for (int i = 0; i < 25; i++) {
            fish.update(FRAME);
        }
        assertEquals(174, fish.getX());                  // 175 пикс/с, а не 300
        assertEquals(29, fish.getY());                   // 30 пикс/с, меньше пикселя за кадр
        fish.setPosition(0, 0);
        fish.setSpeedX(0);
        fish.setVelocityY(-20);
        for (int i = 0; i < 25; i++) {
            fish.update(FRAME);
        }
        assertEquals(0, fish.getX());
        assertEquals(-19, fish.getY());
        fish.setActive(false);
        fish.update(FRAME);
        // An inactive fish does not move.
        assertEquals(-19, fish.getY());
    }

    @Test
    public void fishFallsWithGravityAndThrustLastsOneUpdate() {
        Fish fish = new Fish(Image.createImage(201, 120), 67, 40);
        fish.setAccelerationY(500);
        for (int i = 0; i < 25; i++) {
            fish.update(FRAME);
        }
        // Each update adds 500 × 327 = 163500 fixed units; 25 give 4087500, which is 498.96 and
        // truncates to 498.
        assertEquals(498, fish.getVelocityY());
        // Velocity changes before position in each update, so y reaches 258.
        assertEquals(258, fish.getY());                  // скорость меняется раньше положения
        fish.setVelocityY(0);
        fish.applyThrust(-1000);
        fish.update(FRAME);
        // Thrust -1000 with gravity 500 adds -163500, shown as -19; the next update adds only
        // +163500, back to 0, so thrust was cleared.
        assertEquals(-19, fish.getVelocityY());
        fish.update(FRAME);
        assertEquals(0, fish.getVelocityY());
    }

    @Test
    public void animatorStepsFramesByRateOnceStartedAndWraps() {
        Sprite shark = new Sprite(Image.createImage(188, 70), 94, 35);
        // At 20 frames per second the frame time is 8192 / 20 = 409 units; before start, update
        // does nothing.
        SpriteAnimator animator = new SpriteAnimator(shark, null, 1, 20);
        animator.update(FRAME * 10);
        assertEquals(0, shark.getFrame());
        animator.start();
        for (int i = 0; i < 6; i++) {
            // Six frames are 1962 units: 4 steps of 409 leave 326, and 4 steps over the sprite's
            // four frames wrap to 0.
            animator.update(FRAME);                      // 6 × 40 мс при 20 кадрах/с: 4 кадра
        }
        assertEquals(0, shark.getFrame());
        animator.update(FRAME);
        // 326 + 327 = 653 gives one step, leaving 244.
        assertEquals(1, shark.getFrame());
        animator.setFrameRate(80);
        animator.update(FRAME);                          // остаток 0,03 с + 0,04 с при 80 кадрах/с: 5 кадров
        // At 80 frames per second the frame time is 102; 244 + 327 = 571 gives 5 steps, so 1 + 5 =
        // 6 wraps to frame 2.
        assertEquals(2, shark.getFrame());
    }
}
