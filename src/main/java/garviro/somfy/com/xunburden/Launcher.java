/*
 * Declares an empty class with no fields or methods.
 */
package garviro.somfy.com.xunburden;

public class Launcher {
}
