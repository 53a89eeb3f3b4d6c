/*
 * Checks the behaviour expected of GenericConverter through a subclass that serves a fixed list of
 * items. getAsString should give the idString only for Convertible values and null otherwise.
 * getAsObject should give the first list item whose idString equals the argument, or null.
 */
package de.beltetro.jsfutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class GenericConverterTest {

	static class Item implements Convertible {
		private final String id;

		Item(String id) {
			this.id = id;
		}

		@Override
		public String idString() {
			return id;
		}
	}

	static class ItemConverter extends GenericConverter<Item> {
		private final List<Item> list;

		ItemConverter(Item... list) {
			// The list is assigned before items() runs, because getItems returns this field and
			// the field is null until this line.
			this.list = Arrays.asList(list);
			items();
		}

		@Override
		protected List<Item> getItems() {
			return list;
		}
	}

	@Test
	void getAsStringGivesTheIdStringOfConvertiblesOnly() {
		ItemConverter converter = new ItemConverter();
		assertEquals("7", converter.getAsString(null, null, new Item("7")));
		assertNull(converter.getAsString(null, null, "7"));
		assertNull(converter.getAsString(null, null, null));
	}

	@Test
	void getAsObjectGivesTheFirstItemWithAnEqualIdString() {
		Item first = new Item("2");
		// Two items share the id "2", so assertSame proves that the earlier item in list order
		// wins.
		ItemConverter converter = new ItemConverter(new Item("1"), first, new Item("2"));
		assertSame(first, converter.getAsObject(null, null, "2"));
		assertNull(converter.getAsObject(null, null, "3"));
		assertNull(converter.getAsObject(null, null, null));
	}
}
