package de.beltetro.example;

import java.util.Arrays;
import java.util.List;

import de.beltetro.jsfutil.Convertible;
import de.beltetro.jsfutil.GenericConverter;

/**
 * Example: a GenericConverter over a small list; each argument is looked up as an id. The
 * FacesContext and UIComponent are passed as null, since the converter does not read them.
 */
public class ConverterExample {

	static class Colour implements Convertible {
		private final String id;
		private final String name;

		Colour(String id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public String idString() {
			return id;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	static class ColourConverter extends GenericConverter<Colour> {
		ColourConverter() {
			items();
		}

		@Override
		protected List<Colour> getItems() {
			return Arrays.asList(new Colour("1", "red"), new Colour("2", "green"), new Colour("3", "blue"));
		}
	}

	public static void main(String[] args) {
		ColourConverter converter = new ColourConverter();
		for (String arg : args) {
			Object item = converter.getAsObject(null, null, arg);
			if (item == null) {
				System.out.println(arg + " -> null");
			} else {
				System.out.println(arg + " -> " + item + " -> " + converter.getAsString(null, null, item));
			}
		}
	}
}
