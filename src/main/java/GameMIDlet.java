import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {

    private SharkAttackCanvas canvas;        // Игровой холст

    /**=================================================================================================
     * Запуск приложения: создает холст и игровой поток (только один раз)
     */
    protected final void startApp() {
        if (canvas == null) {
            canvas = new SharkAttackCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    /**=================================================================================================
     * Пауза приложения: игру ставит на паузу hideNotify холста
     */
    protected final void pauseApp() {
    }

    /**=================================================================================================
     * Завершение приложения
     * @param unconditional
     */
    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
