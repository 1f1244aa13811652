/*
 * Collapses bursts of GC signals into single GC dispatches on the monitor handler. postSignal
 * always posts the same shared runnable. When that runnable runs, it removes its own pending
 * copies, so several posts queued before it executes produce one onGc call and one log line.
 */
package com.taobao.monitor.impl.data.gc;

import com.taobao.monitor.logger.LoggerProxy;
import com.taobao.monitor.impl.common.DispatcherRegistry;
import com.taobao.monitor.impl.common.MonitorExecutors;
import com.taobao.monitor.impl.trace.Dispatcher;
import com.taobao.monitor.impl.trace.GcDispatcher;

class GCSignalSender {

	private static InnerRunnable tickRunnable = new InnerRunnable();

	/**
	 * The handler's thread decides where onGc runs. The caller's thread does not.
	 */
	static void postSignal(){
		MonitorExecutors.instance().handler().post(tickRunnable);
	}

	private static class InnerRunnable implements Runnable {

		@Override
		public void run() {
			// Removing pending posts of this runnable is what merges queued signals into one
			// dispatch.
			MonitorExecutors.instance().handler().removeCallbacks(tickRunnable);

			Dispatcher dispatcher = DispatcherRegistry.getDispatcher("APPLICATION_GC_DISPATCHER");
			if (dispatcher instanceof GcDispatcher) {
				((GcDispatcher) dispatcher).onGc();
			}

			LoggerProxy.log("gc");
		}
	}
}
