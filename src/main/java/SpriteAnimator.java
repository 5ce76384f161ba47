import javax.microedition.lcdui.game.Sprite;

public final class SpriteAnimator {

    private Sprite sprite;               // Анимируемый спрайт
    private int step;                    // На сколько кадров продвигаться за такт
    private int frameRate;               // Кадров в секунду
    private int elapsed;                 // Накопленное время с последнего кадра (фиксированная точка)
    private boolean started;             // Запущена ли анимация

    /**=================================================================================================
     * @param sprite - анимируемый спрайт
     * @param frameSequence - последовательность кадров или null, чтобы оставить последовательность спрайта
     * @param step - на сколько кадров продвигаться за такт
     * @param frameRate - кадров в секунду
     */
    public SpriteAnimator(Sprite sprite, int[] frameSequence, int step, int frameRate) {
        this.sprite = sprite;
        if (frameSequence != null) {
            sprite.setFrameSequence(frameSequence);
        }
        this.step = step;
        this.frameRate = frameRate;
    }

    /**=================================================================================================
     * Запускает анимацию
     */
    public final void start() {
        started = true;
    }

    /**=================================================================================================
     * Продвигает кадр на step за каждую 1/frameRate секунды, остаток времени переносится.
     * @param dt - время кадра в секундах (фиксированная точка)
     */
    public final void update(int dt) {
        if (!started) {
            return;
        }
        int frameTime = SharkAttackCanvas.fixedDivide(SharkAttackCanvas.toFixed(1), SharkAttackCanvas.toFixed(frameRate));
        elapsed += dt;
        while (elapsed >= frameTime) {
            elapsed -= frameTime;
            sprite.setFrame((sprite.getFrame() + step) % sprite.getFrameSequenceLength());
        }
    }

    public final int getFrameRate() {
        return frameRate;
    }

    public final void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }
}
