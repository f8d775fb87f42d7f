package gui;

import javafx.scene.canvas.Canvas;

/**
 * A canvas that reports itself as resizable so it can be sized to its parent.
 */
public class ResizableCanvas extends Canvas {

    public ResizableCanvas(double w, double h)
    {
        super(w, h);
    }


    @Override
    public double minHeight(double width) {
        // The canvas reports a size range of 1 to 10000 and a preferred height equal to the 1 px
        // minimum, so its own 2048 px height does not claim layout space.
        return 1;
    }

    @Override
    public double maxHeight(double width) {
        return 10000;
    }

    @Override
    public double prefHeight(double width) {
        return minHeight(width);
    }

    @Override
    public double minWidth(double height) {
        return 1;
    }

    @Override
    public double maxWidth(double height) {
        return 10000;
    }

    @Override
    public boolean isResizable() {
        // Canvas is not resizable by default, so layout parents would otherwise leave its size
        // alone.
        return true;
    }
}
