import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Fish extends Sprite {

    private int speedX;                  // Скорость по X, пикс/с
    private int maxSpeedX = Integer.MAX_VALUE; // Предел скорости по X
    private int velocityY;               // Скорость по Y, пикс/с (фиксированная точка), минус - вверх
    private int accelerationY;           // Ускорение по Y, пикс/с²
    private int thrust;                  // Толчок на следующий update
    private int fractionX;               // Доля пикселя, перенесенная с прошлого update (фиксированная точка)
    private int fractionY;
    private boolean active = true;       // Неактивная рыба стоит на месте

    public Fish(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
    }

    /**=================================================================================================
     * Двигает рыбу за время кадра.
     * @param dt - время кадра в секундах (фиксированная точка)
     */
    public final void update(int dt) {
        int push = thrust;
        thrust = 0;
        if (!active) {
            return;
        }
        velocityY += SharkAttackCanvas.fixedMultiply(SharkAttackCanvas.toFixed(accelerationY + push), dt);
        fractionX += SharkAttackCanvas.fixedMultiply(SharkAttackCanvas.toFixed(speedX), dt);
        fractionY += SharkAttackCanvas.fixedMultiply(velocityY, dt);
        // Целые пиксели двигают спрайт, доля остается на следующий кадр
        int dx = SharkAttackCanvas.fromFixed(fractionX);
        int dy = SharkAttackCanvas.fromFixed(fractionY);
        fractionX -= SharkAttackCanvas.toFixed(dx);
        fractionY -= SharkAttackCanvas.toFixed(dy);
        move(dx, dy);
    }

    public final void applyThrust(int thrust) {
        this.thrust = thrust;
    }

    public final void setSpeedX(int speedX) {
        this.speedX = speedX > maxSpeedX ? maxSpeedX : speedX;
    }

    public final void setMaxSpeedX(int maxSpeedX) {
        this.maxSpeedX = maxSpeedX;
    }

    public final void setAccelerationY(int accelerationY) {
        this.accelerationY = accelerationY;
    }

    public final int getVelocityY() {
        return SharkAttackCanvas.fromFixed(velocityY);
    }

    public final void setVelocityY(int velocityY) {
        this.velocityY = SharkAttackCanvas.toFixed(velocityY);
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }
}
