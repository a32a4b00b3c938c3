// Stand-in for KNIME Analytics Platform's class of the same name: only what this plug-in calls.
package org.knime.core.node;

/** Writes level-tagged lines on stderr, from INFO up. */
public final class NodeLogger {

    public enum LEVEL { DEBUG, INFO, WARN, ERROR }

    /**
     * This stub fixes the level at INFO, so debug lines are always dropped and isDebugEnabled is
     * always false, unlike KNIME, where the logging configuration sets the level.
     */
    private static final LEVEL LOG_LEVEL = LEVEL.INFO;

    private final String name;

    private NodeLogger(final String name) {
        this.name = name;
    }

    public static NodeLogger getLogger(final Class<?> c) {
        return new NodeLogger(c.getSimpleName());
    }

    public LEVEL getLevel() {
        return LOG_LEVEL;
    }

    public boolean isDebugEnabled() {
        return LOG_LEVEL.compareTo(LEVEL.DEBUG) <= 0;
    }

    public boolean isInfoEnabled() {
        return LOG_LEVEL.compareTo(LEVEL.INFO) <= 0;
    }

    public void debug(final Object message) {
        log(LEVEL.DEBUG, message, null);
    }

    public void info(final Object message) {
        log(LEVEL.INFO, message, null);
    }

    public void info(final Object message, final Throwable t) {
        log(LEVEL.INFO, message, t);
    }

    public void warn(final Object message) {
        log(LEVEL.WARN, message, null);
    }

    public void warn(final Object message, final Throwable t) {
        log(LEVEL.WARN, message, t);
    }

    public void error(final Object message) {
        log(LEVEL.ERROR, message, null);
    }

    public void error(final Object message, final Throwable t) {
        log(LEVEL.ERROR, message, t);
    }

    private void log(final LEVEL level, final Object message, final Throwable t) {
        if (level.compareTo(LOG_LEVEL) < 0) {
            return;
        }
        System.err.println(level + "\t" + name + "\t" + message);
        if (t != null) {
            t.printStackTrace();
        }
    }
}
