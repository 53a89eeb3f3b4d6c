/*
 * Gives an object the string key that a converter emits and matches.
 */
package de.beltetro.jsfutil;

public interface Convertible {

	String idString();

}
