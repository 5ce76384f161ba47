import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Запускает GameMIDlet в MicroEmulator без окна и нажимает клавиши, как эмулятор:
 * события идут в поток событий дисплея, тот же, что рисует холст.
 */
final class Phone {

    static final int SOUND_QUESTION = -2;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int FIRE = -5;

    final GameMIDlet midlet;
    final SharkAttackCanvas canvas;
    final Display display;

    private Phone(GameMIDlet midlet) throws Exception {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        long end = System.currentTimeMillis() + 10000;
        while (!(display.getCurrent() instanceof SharkAttackCanvas) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        canvas = (SharkAttackCanvas) display.getCurrent();
    }

    /** Новый эмулятор с пустым хранилищем записей. */
    static Phone start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
            "--device", "org/microemu/device/large/device.xml", "GameMIDlet"});
        return new Phone((GameMIDlet) MIDletBridge.getCurrentMIDlet());
    }

    /** Снова запускает MIDlet в том же эмуляторе, с тем же хранилищем записей. */
    static Phone restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(false);
        return new Phone((GameMIDlet) MIDletBridge.getCurrentMIDlet());
    }

    /** Отвечает на вопрос о звуке и ждет главного меню после заставки. */
    static Phone atMainMenu(boolean sound) throws Exception {
        Phone phone = start();
        phone.waitFor(SOUND_QUESTION);
        phone.press(sound ? LEFT_SOFT : RIGHT_SOFT);
        phone.waitFor(SharkAttackCanvas.MENU_INIT);
        return phone;
    }

    /** Нажатие: keyPressed, игровой цикл обрабатывает его в следующем кадре, затем keyReleased. */
    void press(int key) throws Exception {
        hold(key);
        release(key);
    }

    void hold(final int key) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyPressed(key);
            }
        });
        waitHandled();
    }

    void release(final int key) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyReleased(key);
            }
        });
    }

    /** Касание экрана; его клавиша обрабатывается в следующем кадре. */
    void tap(final int x, final int y) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                canvas.pointerPressed(x, y);
            }
        });
        waitHandled();
    }

    /**
     * Ждет, пока игровой цикл обработает ожидающую клавишу: флаг снимается в начале обработки,
     * а кадр с ней закончен, когда начался следующий (или поток завершился).
     */
    private void waitHandled() throws Exception {
        long end = System.currentTimeMillis() + 2000;
        while (((Boolean) get("keyPending")).booleanValue() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Object frame = get("lastFrameTime");
        Thread thread = (Thread) get("thread");
        while (frame.equals(get("lastFrameTime")) && thread.isAlive() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    void hide() throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                canvas.hideNotify();
            }
        });
    }

    void show() throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                canvas.showNotify();
            }
        });
    }

    private void onEventThread(final Runnable event) throws Exception {
        final Object done = new Object();
        final boolean[] ran = {false};
        display.callSerially(new Runnable() {
            public void run() {
                try {
                    event.run();
                } finally {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 2000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                done.wait(50);
            }
        }
    }

    int state() throws Exception {
        return getInt("screenState");
    }

    /** Ждет состояния экрана (не дольше 10 с) и возвращает, дождался ли. */
    boolean waitFor(int state) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (state() != state && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return state() == state;
    }

    /** Ждет крушения рыбы. */
    boolean waitForCrash(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!((Boolean) get("crashed")).booleanValue() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        return ((Boolean) get("crashed")).booleanValue();
    }

    Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    int getInt(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    Object call(String name, Class[] types, Object[] args) throws Exception {
        Method method = SharkAttackCanvas.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(canvas, args);
    }

    Fish fish() throws Exception {
        return (Fish) get("playerFish");
    }

    /** Рисует холст в картинку экрана в потоке событий, как эмулятор. */
    Image screen() throws Exception {
        final Image image = Image.createImage(240, 320);
        onEventThread(new Runnable() {
            public void run() {
                canvas.paint(image.getGraphics());
            }
        });
        return image;
    }

    /** Сколько белых точек (цвет текста) в полосе экрана. */
    static int whitePixels(Image image, int top, int bottom) {
        int[] rgb = new int[240 * (bottom - top)];
        image.getRGB(rgb, 0, 240, 0, top, 240, bottom - top);
        int count = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == 0xffffff) {
                count++;
            }
        }
        return count;
    }

    /** Останавливает игровой поток, чтобы он не работал в следующих тестах. */
    void stop() throws Exception {
        set("running", Boolean.FALSE);
        ((Thread) get("thread")).join(3000);
    }

    private static Field field(String name) throws Exception {
        Field field = SharkAttackCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
