/*
 * Empty final class with no fields or methods.
 */
package internal.checks;

public final class Marker {}
