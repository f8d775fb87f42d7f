package gui;

import javafx.scene.control.Alert;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * A class that holds some useful standalone functions
 */
public class Utils {
    /**
     * Clamps the first parameter inclusive between edge0 and edge1.
     *
     * @param x Value to be clamped.
     * @param edge0 First edge of the clamp zone.
     * @param edge1 Second edge of the clamp zone.
     * @return A value between edge0 and edge1.
     */
    public static double clamp(double x, double edge0, double edge1)
    {
        // Assumes edge0 <= edge1. With the edges reversed, the first check wins. A NaN input fails
        // both checks and is returned unchanged.
        if(x <= edge0)
            return edge0;
        else if(x >= edge1)
            return edge1;

        return x;
    }

    /**
     * Interpolate between edge0 and edge1 by computing the Hermite polynomial for the zone surrounding by tangent T.
     *
     * @param x Start interpolation at.
     * @param edge0 Unconditionally interpolate at edge0 and below. (Value lower than this will be clamped).
     * @param edge1 Unconditionally interpolate at edge1 and above. (Value higher than this will be clamped).
     * @return the smoothed value in the range 0..1.
     */
    public static double smoothstep(double x, double edge0, double edge1)
    {
        // Scale, bias and saturate x to 0..1 range
        x = clamp((x - edge0) / (edge1 - edge0), 0.0, 1.0);
        // Evaluate polynomial
        return x*x*(3 - 2*x);
    }

    /**
     * Very simple message box.
     *
     * @param text Text to print into the message box window.
     */
    public static void msgBox(String text)
    {
        try
        {
            // showAndWait blocks the caller until the box is closed.
            Alert alert = new Alert(Alert.AlertType.INFORMATION, text);
            alert.showAndWait();
        }
        catch (Exception | Error ex)
        {
            // No window to show it in (e.g. the console game): print the text instead.
            System.out.printf("%s\n", text);
        }
    }

    /**
     * Get the pixel length of a string.
     *
     * @param text the string to compute the width of.
     * @param f the font that will be used to draw the text.
     * @return the width of all characters in the string with the specified font applied to it.
     */
    public static float stringWidth(String text, Font f)
    {
        // Measures with a Text node that is not in any scene. The width comes from its layout
        // bounds and is narrowed to float.
        Text t = new Text(text);
        t.setFont(f);
        return (float) t.getLayoutBounds().getWidth();
    }
}
