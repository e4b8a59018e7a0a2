/*
 * Log4j appender plugin that hands each event to the shared TrackingLogHandler singleton and gives
 * that handler this appender's layout at construction; this class itself writes nothing.
 */
package com.velnenor.swup.logger.log4jadaper;

import com.sonyericsson.cs.logging.TrackingLogHandler;

import java.io.Serializable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.AppenderLoggingException;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

@Plugin(name = "TrackingAppender", category = "Core", elementType = "appender", printObject = true)
public final class TrackingAppender extends AbstractAppender {

    /**
     * Only the read lock is ever taken here, so appends from many threads do not block each other.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = rwLock.readLock();
    private final TrackingLogHandler aTrackingLogHandler;

    protected TrackingAppender(String name,
            Filter filter,
            Layout<? extends Serializable> layout,
            boolean ignoreExceptions) {

        super(name, filter, layout, ignoreExceptions);
        // Every new appender sets the singleton's layout, so the most recently built one
        // determines it.
        aTrackingLogHandler = TrackingLogHandler.getInstance();

        aTrackingLogHandler.setLayout(layout);
    }

    @Override
    public void append(LogEvent event) {
        readLock.lock();
        try {
            aTrackingLogHandler.addLogEvent(event);
        } catch (Exception ex) {
            // createAppender always passes ignoreExceptions as true, so its instances swallow
            // handler errors.
            if (!ignoreExceptions()) {
                throw new AppenderLoggingException(ex);
            }
        } finally {
            readLock.unlock();
        }
    }

    @PluginFactory
    public static TrackingAppender createAppender(@PluginAttribute("name") String name,
            @PluginElement("Layout") Layout<? extends Serializable> layout,
            @PluginElement("Filter") Filter filter,
            @PluginAttribute("otherAttribute") String otherAttribute) {
        // Without a name, no appender is created.
        if (name == null) {
            return null;
        }
        if (layout == null) {
            // A default PatternLayout is used when the configuration gives none.
            layout = PatternLayout.createDefaultLayout();
        }
        return new TrackingAppender(name, filter, layout, true);
    }
}
