// Stand-in for the platform's import progress bar: the progress (percent and messages) of one long import, logged.
package com.zk.common.util;

import org.apache.log4j.Logger;

public class ProcessUtil {

	private static final Logger logger = Logger.getLogger(ProcessUtil.class);

	private final StringBuilder html = new StringBuilder();
	private int percent;

	public class ProcessBean {
		private final int type;
		private final int percent;
		private final String html;

		public ProcessBean(int type, int percent) {
			this(type, percent, null);
		}

		public ProcessBean(int type, int percent, String html) {
			this.type = type;
			this.percent = percent;
			this.html = html;
		}
	}

	public void beginProcess(String text) {
		html.setLength(0);
		percent = 0;
		append(text);
	}

	public void setProcess(ProcessBean step) {
		percent = step.percent;
		append(step.html);
		logger.info("progress " + percent + "% (type " + step.type + ")");
	}

	public void finishProcess(String text) {
		percent = 100;
		append(text);
		logger.info("finished: " + html);
	}

	private void append(String text) {
		if (text != null) {
			html.append(PageUtil.i18n(text));
		}
	}
}
