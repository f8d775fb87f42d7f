/*
 * A VBox used as vertical filler that sets its own grow priority inside a VBox parent. The
 * three-argument constructor also fixes a minimum and preferred height, keeping the current
 * widths, and reapplies the stored priority each time the parent changes.
 */
package gui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class VerticalSpacer extends VBox {

	private Priority expandingPrio;

	public VerticalSpacer() {
		expandingPrio = Priority.ALWAYS;
		setExpanding(expandingPrio);
	};

	public VerticalSpacer(double minSize, double prefSize, Priority expanding) {

		expandingPrio = expanding;

		setMinSize(getMinWidth(), minSize);
		setPrefSize(getPrefWidth(), prefSize);
		setExpanding(expanding);

		parentProperty().addListener(new ChangeListener() {

			@Override
			public void changed(ObservableValue observable, Object oldValue,
					Object newValue) {
				setExpanding(expandingPrio);
			}
		});

	}

	public void setExpanding(Priority priority) {
		expandingPrio = priority;
		VBox.setVgrow(this, priority);
	}
}
