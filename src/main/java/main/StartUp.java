package main;

import domain.DomainController;
import gui.GUI;
import javafx.application.Application;
import ui.UI;

/**
 * Starts the window, or the console game when the first argument is "console".
 */
public class StartUp {
	public static void main(String[] args) {
		if(args.length > 0 && args[0].equals("console"))
			new UI(new DomainController()).execute();
		else
			Application.launch(GUI.class, args);
	}
}
