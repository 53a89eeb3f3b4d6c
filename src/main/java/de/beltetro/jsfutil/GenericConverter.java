/*
 * Maps Convertible items to and from their idString keys for JSF; a subclass supplies the list
 * through getItems, items() caches it, and getAsObject searches that cache.
 */
package de.beltetro.jsfutil;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

public abstract class GenericConverter<T extends Convertible> implements Converter {

	private List<T> items;

	protected void items() {
		items = getItems();
	}

	protected abstract List<T> getItems();

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		// items() must have run first; returns the first item whose key equals value, or null when
		// none matches.
		return items.stream().filter(item -> item.idString().equals(value)).findFirst().orElse(null);
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		if (!(value instanceof Convertible)) {
			return null;
		}
		return getAsString((T) value);
	}

	private String getAsString(T value) {
		return value.idString();
	}

}
