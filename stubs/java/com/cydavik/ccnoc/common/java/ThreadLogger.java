/* Stand-in for the Polaris host (the maker's platform, served by no registry): its logging facade, over java.util.logging. */
package com.cydavik.ccnoc.common.java;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadLogger {

	// Each thread keeps a stack of prefixes: the innermost names the loggers it gets
	private static final ThreadLocal<Deque<String>> s_prefixes = new ThreadLocal<Deque<String>>() {
		@Override
		protected Deque<String> initialValue() {
			return new ArrayDeque<String>();
		}
	};

	private final Logger m_logger;

	private ThreadLogger(Logger logger) {
		m_logger = logger;
	}

	public static void pushPrefix(String prefix) {
		s_prefixes.get().push(prefix);
	}

	public static void popPrefix() {
		s_prefixes.get().poll();
	}

	public static ThreadLogger getLogger(Class<?> cls) {
		String prefix = s_prefixes.get().peek();
		return new ThreadLogger(Logger.getLogger(prefix == null ? cls.getName() : prefix + "." + cls.getSimpleName()));
	}

	public boolean isTraceEnabled() { return m_logger.isLoggable(Level.FINEST); }
	public boolean isDebugEnabled() { return m_logger.isLoggable(Level.FINE); }

	public void trace(String message) { log(Level.FINEST, message, null, null); }
	public void trace(String message, Object[] args) { log(Level.FINEST, message, args, null); }
	public void debug(String message) { log(Level.FINE, message, null, null); }
	public void debug(String message, Object[] args) { log(Level.FINE, message, args, null); }
	public void info(String message) { log(Level.INFO, message, null, null); }
	public void info(String message, Object[] args) { log(Level.INFO, message, args, null); }
	public void info(String message, Throwable thrown) { log(Level.INFO, message, null, thrown); }
	public void warn(String message) { log(Level.WARNING, message, null, null); }
	public void warn(String message, Object[] args) { log(Level.WARNING, message, args, null); }
	public void warn(String message, Throwable thrown) { log(Level.WARNING, message, null, thrown); }
	public void error(String message) { log(Level.SEVERE, message, null, null); }
	public void error(String message, Object[] args) { log(Level.SEVERE, message, args, null); }
	public void error(String message, Throwable thrown) { log(Level.SEVERE, message, null, thrown); }
	public void fatal(String message) { log(Level.SEVERE, "FATAL: " + message, null, null); }

	private void log(Level level, String message, Object[] args, Throwable thrown) {
		if (m_logger.isLoggable(level)) {
			m_logger.logp(level, m_logger.getName(), null, args == null ? message : MessageFormat.format(message, args), thrown);
		}
	}
}
