/*
 * Stand-in for the host platform's log factory (not the platform itself): a java.util.logging
 * logger named after the class.
 */
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(Logger.getLogger(type.getName()));
    }
}
