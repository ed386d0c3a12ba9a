/*
 * Holds one static flag, playing, which the player sets true.
 */
package abd.abdallah.dawob.online;

public class Utils {
    public static boolean playing=false;
}
