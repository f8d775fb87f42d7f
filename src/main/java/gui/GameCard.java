/*
 * Models one card drawn on a canvas. It keeps a resting position and size, plus an offset that
 * update eases toward a target offset each frame, and draw paints the foreground image at position
 * plus offset. updateHoverState hit-tests the mouse against the resting rectangle, and hover in
 * turn speeds up the easing. A caller sets the target and an optional start delay, then calls
 * update and draw every frame.
 */
package gui;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

/**
 * The logical representation of a game card object.
 */
public class GameCard {
    private Image background = null;
    private Image foreground = null;
    /**
     * By default the card starts 300 left of and 800 above its position, so without setOffset it
     * slides in from there.
     */
    private double offsetX = -300;
    private double offsetY = -800;
    private double targetX = 0;
    private double targetY = 0;
    private double x = 0;
    private double y = 0;
    private double w = 100;
    private double h = 100;
    private double alpha = 1.0;
    private double animDelay = 0;
    private DropShadow dropShadow = new DropShadow();

    private int cardId = 0;
    private int fieldIndex = 0;
    private boolean hover = false;
    private boolean pressed = false;

    public GameCard(Image bg, Image fg, int cardId, int fieldIndex) {
        this.background = bg;
        this.foreground = fg;
        this.cardId = cardId;
        this.fieldIndex = fieldIndex;

        dropShadow.setSpread(0.0);
        dropShadow.setOffsetY(5.0);
        dropShadow.setOffsetX(5.0);
        dropShadow.setWidth(25.0);
        dropShadow.setRadius(20.0);
        dropShadow.setColor(Color.BLACK);
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    public int getId() {
        return cardId;
    }

    public void setPos(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void setOffset(double x, double y){
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setSize(double w, double h) {
        this.w = w;
        this.h = h;
    }

    public void setTargetPos(double x, double y){
        this.targetX = x;
        this.targetY = y;
    }

    public double getX(){
        return this.x;
    }

    public double getY(){
        return this.y;
    }

    public double getTargetX(){
        return this.targetX;
    }

    public double getTargetY(){
        return this.targetY;
    }

    public double getOffsetX(){
        return this.offsetX;
    }

    public double getOffsetY(){
        return this.offsetY;
    }

    private double calcMovement(double current, double target)
    {
        // Moves a fifth of the remaining distance per call, or two thirds while hovered, but never
        // less than one unit unless within one unit. Example: from -800 to 0 the step is 160; at
        // distance 3 the fifth is 0.6, so the step becomes 1.
        double divider = 5;
        if(hover)
            divider = 1.5;

        double diff = target - current;
        if(Math.abs(diff) <= 1.0)
            return diff;

        if(Math.abs((diff / divider)) > 1.0)
            return (diff / divider);

        return 1.0 * Math.signum(diff);
    }

    public void updateHoverState(double mX, double mY, boolean mPressed) {
        double posX = this.x;
        double posY = this.y;

        // Uses x and y without the offset, so the test covers the resting rectangle, edges
        // inclusive, not where the card is drawn mid-animation.
        if (mX >= posX && mX <= posX + w && mY >= posY && mY <= posY + h) {
            this.hover = true;
        } else {
            this.hover = false;
        }

        // Recomputed on every call, so wasPressed holds only until the next updateHoverState.
        this.pressed = false;

        if (hover && mPressed) {
            this.pressed = true;
        }
    }

    public boolean wasPressed(){
        return this.pressed;
    }

    public boolean isHovering(){
        return hover;
    }

    public void update(double dt)
    {
        animDelay -= dt;
        if(animDelay > 0)
            return;

        // Zeroed once used up so the leftover negative value cannot delay later calls.
        animDelay = 0;

        double translateX = calcMovement(offsetX, targetX);
        // A step under one only comes back when the distance is under one, so the offset snaps
        // exactly onto the target.
        if(Math.abs(translateX) >= 1.0)
            offsetX += translateX;
        else offsetX = targetX;

        double translateY = calcMovement(offsetY, targetY);
        if(Math.abs(translateY) >= 1.0)
            offsetY += translateY;
        else offsetY = targetY;
    }

    public void setAnimDelay(double ms)
    {
        this.animDelay = ms;
    }

    public void draw(GraphicsContext gc)
    {
        gc.drawImage(foreground, x + offsetX, y + offsetY, w, h);
    }
}
