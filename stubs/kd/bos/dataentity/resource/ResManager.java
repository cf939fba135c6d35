/*
 * Stand-in for the host platform's resource manager (not the platform itself): there is one
 * language here, so a text is given back as it is written.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String description, String resourceId, String systemType) {
        return description;
    }
}
