/*
 * Holds one shared timing constant, SIMULATED_REFRESH_LENGTH, set to 3000.
 */
package garviro.somfy.com.xunburden.pull;

public class Constants {

    public static final int SIMULATED_REFRESH_LENGTH = 3000;

}
