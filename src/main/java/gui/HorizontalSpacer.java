package gui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * A simple class that generates a horizontal spacing element of a specified size in an HBox.
 */
public class HorizontalSpacer extends HBox
{
    private Priority expandingPrio = Priority.ALWAYS;

    /**
     * Use the default settings.
     */
    public HorizontalSpacer()
    {
        super();
        // The default constructor applies the priority once and adds no parent listener.
        setExpanding(expandingPrio);
    }

    /**
     * Define custom minimal size, preffered size and expanding properties.
     *
     * @param minSize Smallest possible horizontal size when compressed.
     * @param prefSize Preferred size.
     * @param expanding Expanding flags.
     */
    public HorizontalSpacer(double minSize, double prefSize, Priority expanding)
    {
        super();

        this.expandingPrio = expanding;
        // Only the width is customised; the current min and preferred heights are kept.
        setMinSize(minSize, getMinHeight());
        setPrefSize(prefSize, getPrefHeight());
        setExpanding(expanding);

        // Adjust the property again when it is being set to a new parent
        this.parentProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue)
            {
                setExpanding(expandingPrio);
            }
        });
    }

    /**
     * Change the expanding behavior after the object has been created.
     *
     * @param priority The new expanding behavior
     */
    public void setExpanding(Priority priority)
    {
        // The priority affects layout only when the parent is an HBox.
        HBox.setHgrow(this, priority);
    }
}
