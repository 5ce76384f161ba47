/*
 * Each test launches GameMIDlet in a fresh headless emulator through Phone. It drives the game
 * only with key presses, taps and visibility events sent on the display event thread, then reads
 * the canvas's private fields by reflection. Phone.press waits until the game loop has handled the
 * key, so an assertion right after a press sees the new screen state. Several tests rely on the
 * main menu cursor being on its first item whenever the main menu is entered, so one UP wraps to
 * Exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Одна проверка на каждое дело игрока, через GameMIDlet, как его запускает эмулятор. */
public class PlayerJobsTest {

    private Phone phone;

    @After
    public void stopGame() throws Exception {
        // A test that shut the MIDlet down itself leaves phone null, because its game thread has
        // already ended.
        if (phone != null) {
            phone.stop();
        }
    }

    /** Y середины строки главного меню или меню паузы: крупный шрифт, строки через 16 + 5 от menuY. */
    private int rowY(int row) throws Exception {
        // Rows are 21 pixels apart (16-pixel font plus 5 gap), and 8 pixels down lands mid-row:
        // with menuY 100, row 1 gives 129.
        return phone.getInt("menuY") + row * 21 + 8;
    }

    private void startGame() throws Exception {
        // Setting the first item directly makes the start independent of where the cursor was
        // left; waitFor allows up to 10 seconds.
        phone.set("selectedIndex", new Integer(0));
        phone.press(Phone.FIRE);
        assertTrue(phone.waitFor(SharkAttackCanvas.MENU_GAMESCREEN));
    }

    @Test
    public void startAsksForSoundThenShowsSplashAndMainMenu() throws Exception {
        phone = Phone.start();
        assertEquals(Phone.SOUND_QUESTION, phone.state());
        // Counting pure white pixels in the 140..190 band proves the question text was painted
        // without matching glyphs.
        assertTrue(Phone.whitePixels(phone.screen(), 140, 190) > 0);   // "Включить звук в игре?"
        phone.press(Phone.RIGHT_SOFT);                                  // Нет
        assertEquals(SharkAttackCanvas.MENU_SPLASH, phone.state());
        assertEquals(0, phone.getInt("soundSelection"));
        long end = System.currentTimeMillis() + 5000;
        while (phone.getInt("splashStep") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The splash advances on its own: within 5 seconds splashStep must leave 0 and be exactly
        // 1 while the splash is still shown, so there is a second stage before the menu.
        assertEquals(1, phone.getInt("splashStep"));
        assertEquals(SharkAttackCanvas.MENU_SPLASH, phone.state());
        assertTrue(phone.waitFor(SharkAttackCanvas.MENU_INIT));
        assertEquals(6, phone.getInt("menuItemCount"));
    }

    @Test
    public void mainMenuMovesWrapsAndOpens() throws Exception {
        phone = Phone.atMainMenu(false);
        // From item 0, UP wraps to the last of the six items, 5, and DOWN wraps back to 0.
        phone.press(Phone.UP);
        assertEquals(5, phone.getInt("selectedIndex"));
        phone.press(Phone.DOWN);
        assertEquals(0, phone.getInt("selectedIndex"));
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);                                      // Помощь
        assertEquals(SharkAttackCanvas.MENU_HELP, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(SharkAttackCanvas.MENU_INIT, phone.state());
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.LEFT_SOFT);                                 // Об игре
        assertEquals(SharkAttackCanvas.MENU_ABOUT, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        // One tap on row 1 both selects and opens Records, so touch rows use the same 21-pixel
        // pitch as rowY.
        phone.tap(120, rowY(1));                                  // Рекорды
        assertEquals(SharkAttackCanvas.MENU_HIGHSCORES, phone.state());
    }

    @Test
    public void gameScoresLiftsTheFishAndCrashes() throws Exception {
        phone = Phone.atMainMenu(false);
        startGame();
        // hold waits until the key is handled but keeps it down; the loop gives it up to 3 seconds
        // to make velocityY negative, which in Fish means moving up.
        phone.hold('5');
        Fish fish = phone.fish();
        long end = System.currentTimeMillis() + 3000;
        while (fish.getVelocityY() >= 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue("a held key lifts the fish", fish.getVelocityY() < 0);
        int score = phone.getInt("score");
        phone.release('5');
        assertTrue(phone.waitForCrash(5000));
        // The score read while the fish was still flying must have grown by the crash.
        assertTrue(phone.getInt("score") > score);
        assertTrue(Phone.whitePixels(phone.screen(), 140, 220) > 0);   // "Поздравляем" ...
    }

    @Test
    public void pauseStopsTheGameAndContinuesIt() throws Exception {
        phone = Phone.atMainMenu(false);
        startGame();
        // The key stays held across pause and resume and is released only at the end.
        phone.hold('5');
        phone.press(Phone.RIGHT_SOFT);                                // Пауза
        assertEquals(SharkAttackCanvas.MENU_PAUSE, phone.state());
        Fish fish = phone.fish();
        int x = fish.getX();
        Thread.sleep(300);
        assertEquals(x, fish.getX());
        phone.press(Phone.FIRE);                                      // Продолжить
        assertEquals(SharkAttackCanvas.MENU_GAMESCREEN, phone.state());
        // Continuing resumes the same Fish object rather than a new game, and it moves right
        // again.
        assertSame(fish, phone.fish());
        Thread.sleep(200);
        assertTrue(fish.getX() > x);
        // hideNotify during a game switches to pause by itself; after showNotify the pause menu
        // has three items.
        phone.hide();
        assertEquals(SharkAttackCanvas.MENU_PAUSE, phone.state());
        phone.show();
        assertEquals(3, phone.getInt("menuItemCount"));
        phone.release('5');
    }

    @Test
    public void gameOverEntersNameThenTableThenMainMenu() throws Exception {
        phone = Phone.atMainMenu(false);
        startGame();
        assertTrue(phone.waitForCrash(5000));
        int score = phone.getInt("score");
        phone.press(Phone.LEFT_SOFT);                                 // Продолжить
        assertEquals(SharkAttackCanvas.MENU_ENTERNAME, phone.state());
        // Next with no letters keeps the name entry screen open.
        phone.press(Phone.RIGHT_SOFT);                                // Далее без букв
        assertEquals(SharkAttackCanvas.MENU_ENTERNAME, phone.state());
        phone.press('2');
        // Repeating key 2 cycles A to B in one slot; a different key then starts a new letter.
        phone.press('2');                                             // A -> B
        phone.press('6');                                             // M
        phone.press('3');                                             // D
        phone.press(Phone.LEFT_SOFT);                                 // Очистить
        // Left soft erases the last letter, D; the name stays six characters padded with spaces.
        assertEquals("BM    ", new String((char[]) phone.get("nameChars")));
        phone.press(Phone.RIGHT_SOFT);                                // Далее
        assertEquals(SharkAttackCanvas.MENU_HIGHSCORES, phone.state());
        // With the fresh in-memory record store, the new result lands in slot 0 of both record
        // arrays.
        assertEquals("BM    ", ((String[]) phone.get("recordNames"))[0]);
        assertEquals(score, ((int[]) phone.get("recordScores"))[0]);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(SharkAttackCanvas.MENU_INIT, phone.state());

        // Счет ниже таблицы: сразу новая игра
        ((int[]) phone.get("recordScores"))[4] = 1000000;
        // The statement above writes into the canvas's own array, so the fifth slot holds a score
        // no run reaches; after the crash, left soft must skip name entry and start a new game
        // with a fresh Fish and crashed cleared.
        startGame();
        Fish crashedFish = phone.fish();
        assertTrue(phone.waitForCrash(5000));
        phone.press(Phone.LEFT_SOFT);
        assertEquals(SharkAttackCanvas.MENU_GAMESCREEN, phone.state());
        assertFalse(((Boolean) phone.get("crashed")).booleanValue());
        assertNotSame(crashedFish, phone.fish());
    }

    @Test
    public void highScoresAreBestFirstAndKeptAcrossStarts() throws Exception {
        phone = Phone.atMainMenu(false);
        startGame();
        assertTrue(phone.waitForCrash(5000));
        int score = phone.getInt("score");
        phone.press(Phone.LEFT_SOFT);
        // Key 9 once gives W; the two right soft presses go to the table and then back to the main
        // menu.
        phone.press('9');
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.RIGHT_SOFT);
        // With the cursor back on item 0, one DOWN reaches Records at index 1.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);                                      // Рекорды
        assertEquals(SharkAttackCanvas.MENU_HIGHSCORES, phone.state());
        int[] scores = (int[]) phone.get("recordScores");
        assertEquals(score, scores[0]);
        for (int i = 1; i < 5; i++) {
            assertTrue(scores[i - 1] >= scores[i]);
        }
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.UP);
        // UP wraps to Exit, left soft confirms, and the join waits for the game thread to end.
        phone.press(Phone.FIRE);                                      // Выход
        phone.press(Phone.LEFT_SOFT);                                 // Да
        ((Thread) phone.get("thread")).join(3000);

        // restart reuses the same emulator and record store, so the score and the padded name W
        // must survive.
        phone = Phone.restart();
        assertEquals(score, ((int[]) phone.get("recordScores"))[0]);
        assertEquals("W     ", ((String[]) phone.get("recordNames"))[0]);
    }

    @Test
    public void soundSettingsSetTheLevelAndMusicPlaysOnMenusOnly() throws Exception {
        phone = Phone.atMainMenu(true);
        // players[0] is the music player; with sound accepted it must be playing on the main menu.
        Player music = ((Player[]) phone.get("players"))[0];
        Thread.sleep(200);
        assertEquals(Player.STARTED, music.getState());
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);                                      // Звук
        assertEquals(SharkAttackCanvas.MENU_SETTINGS, phone.state());
        assertEquals(4, phone.getInt("menuItemCount"));
        // Settings has four rows and opens with the cursor on the current level, 1; DOWN moves
        // cursor, soundSelection and volumeLevel together to 2.
        assertEquals(1, phone.getInt("selectedIndex"));
        phone.press(Phone.DOWN);
        assertEquals(2, phone.getInt("volumeLevel"));
        assertEquals(2, phone.getInt("soundSelection"));
        // Пункты нарисованы мелким шрифтом (12 + 5) под строкой заголовка "Звуки" (16 + 5)
        int menuY = phone.getInt("menuY");
        // Row i is tapped at menuY + 21 (title row) + i × 17 + 6, from 3 up to 0; each tap sets
        // all three fields to i, ending at level 0.
        for (int i = 3; i >= 0; i--) {
            phone.tap(120, menuY + 21 + i * 17 + 6);
            assertEquals(i, phone.getInt("selectedIndex"));
            assertEquals(i, phone.getInt("soundSelection"));
            assertEquals(i, phone.getInt("volumeLevel"));
        }
        phone.press(Phone.RIGHT_SOFT);                                // Назад
        assertEquals(SharkAttackCanvas.MENU_INIT, phone.state());
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        // Reopened settings put the cursor on level 0, so DOWN selects 1 and the music must be
        // playing again after leaving.
        phone.press(Phone.DOWN);                                      // Тихо: звук снова включен
        phone.press(Phone.RIGHT_SOFT);
        Thread.sleep(200);
        assertEquals(Player.STARTED, music.getState());

        startGame();
        Thread.sleep(200);
        assertFalse(Player.STARTED == music.getState());
        phone.hold('5');
        phone.press(Phone.RIGHT_SOFT);                                // Пауза
        // Row 1 of the pause menu opens the same settings screen, and back from there returns to
        // pause, not the main menu.
        phone.tap(120, rowY(1));                                  // Звук
        assertEquals(SharkAttackCanvas.MENU_SETTINGS, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(SharkAttackCanvas.MENU_PAUSE, phone.state());
        phone.release('5');
    }

    @Test
    public void helpAndAboutAreWrappedAndScrollWithinBounds() throws Exception {
        phone = Phone.atMainMenu(false);
        phone.set("selectedIndex", new Integer(3));
        phone.press(Phone.FIRE);                                      // Помощь
        assertEquals(SharkAttackCanvas.MENU_HELP, phone.state());
        int total = phone.getInt("totalLineCount");
        String[] lines = (String[]) phone.get("wrappedLines");
        for (int i = 0; i < total; i++) {
            // 19 characters × 12 pixels = 228, which fits the 230-pixel wrap width.
            assertTrue(lines[i].trim().length() <= 19);             // 19 × 12 пикселей < 230
        }
        phone.press(Phone.UP);
        assertEquals(0, phone.getInt("scrollOffset"));
        // Taps at y 310 hit the scroll arrows: x 140 scrolls down one line, x 100 back up; UP at
        // the top is clamped at 0.
        phone.tap(140, 310);                                          // стрелка вниз
        assertEquals(1, phone.getInt("scrollOffset"));
        phone.tap(100, 310);                                          // стрелка вверх
        assertEquals(0, phone.getInt("scrollOffset"));
        for (int i = 0; i < 30; i++) {
            phone.press(Phone.DOWN);
        }
        int visible = phone.getInt("visibleLineCount");
        assertTrue(total > visible);
        // Thirty DOWN presses overshoot, and the offset stops at total minus visible lines.
        assertEquals(total - visible, phone.getInt("scrollOffset"));
        phone.press(Phone.RIGHT_SOFT);                                // Назад
        assertEquals(SharkAttackCanvas.MENU_INIT, phone.state());
        phone.set("selectedIndex", new Integer(4));
        phone.press(Phone.FIRE);                                      // Об игре
        assertEquals(SharkAttackCanvas.MENU_ABOUT, phone.state());
        // About starts at offset 0 again although Help was left scrolled.
        assertEquals(0, phone.getInt("scrollOffset"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(SharkAttackCanvas.MENU_INIT, phone.state());
    }

    @Test
    public void exitAsksAndEndsOnlyFromTheMainMenu() throws Exception {
        phone = Phone.atMainMenu(false);
        startGame();
        phone.hold('5');
        phone.press(Phone.RIGHT_SOFT);                                // Пауза
        // The pause menu has three items, so UP from the first wraps to Exit.
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);                                      // Выход
        assertEquals(SharkAttackCanvas.MENU_EXIT, phone.state());
        phone.press(Phone.RIGHT_SOFT);                                // Нет
        // From a game, No returns to pause and Yes leaves to the main menu instead of ending the
        // application.
        assertEquals(SharkAttackCanvas.MENU_PAUSE, phone.state());
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.press(Phone.LEFT_SOFT);                                 // Да: в главное меню
        assertEquals(SharkAttackCanvas.MENU_INIT, phone.state());
        phone.release('5');
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);                                      // Выход
        // Exit from the main menu uses its own confirmation state, MENU_EXIT_APP.
        assertEquals(SharkAttackCanvas.MENU_EXIT_APP, phone.state());
        phone.press(Phone.RIGHT_SOFT);                                // Нет
        assertEquals(SharkAttackCanvas.MENU_INIT, phone.state());
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.press(Phone.LEFT_SOFT);                                 // Да
        Thread thread = (Thread) phone.get("thread");
        thread.join(3000);
        assertFalse(thread.isAlive());
        // After Yes the game thread ends and the emulator's current MIDlet is no longer this one.
        assertTrue(MIDletBridge.getCurrentMIDlet() != phone.midlet);
        phone = null;
    }

    @Test
    public void screensaverReturnsToTheInterruptedScreen() throws Exception {
        phone = Phone.atMainMenu(false);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);                                      // Звук
        phone.hide();
        // Hiding outside a game shows the screensaver instead of pause, and FIRE after showing
        // returns to the interrupted settings screen.
        assertEquals(SharkAttackCanvas.MENU_SCREENSAVER, phone.state());
        phone.show();
        phone.press(Phone.FIRE);
        assertEquals(SharkAttackCanvas.MENU_SETTINGS, phone.state());
    }
}
