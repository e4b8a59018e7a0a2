/*
 * Submits a list of URL calls to a shared thread pool, then waits for each in turn and gathers the
 * results, optionally skipping calls whose file is missing.
 */
package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.objectifiers.UrlCall;
import com.sonyericsson.cs.ma3.common.data.ng.Binarifiable;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Queue up URL calls and let them run in parallel. 
 * 
 */

/*
 * NOTE: All instances share one fixed pool of five threads, so at most five
 * calls run in parallel.
 */
class ParallelUrlCaller<T extends Binarifiable> {

	private final static LoggerInterface aLogger = LoggingHandler.createLogger();

	private static final ExecutorService aExecutor = Executors.newFixedThreadPool(5);

	/**
	 * Each instance gets its own completion service over the shared pool, so take returns only
	 * futures from this instance's calls.
	 */
	private final ExecutorCompletionService<T> aExecutorCompletionService = new ExecutorCompletionService<T>(aExecutor);

	private final List<UrlCall<T>>aCalls;

	ParallelUrlCaller(List<UrlCall<T>> calls) {
		this.aCalls = calls;
	}

	List<T> process(boolean ignoreMissingFiles) throws InterruptedException, ExecutionException {

		for (UrlCall<T> urlCall : aCalls) {
			aExecutorCompletionService.submit(urlCall);
		}

		int size = aCalls.size();
		List<T> resultList = new ArrayList<T>(size);
		// Takes once per submitted call; results are added in the order the calls finish, not in
		// the order of aCalls.
		for (int i = 0; i < size; i++) {

			try {
				Future<T> future = aExecutorCompletionService.take();
				T result = future.get();

				resultList.add(result);
				aLogger.debug("Got data from: " + aCalls.get(i));
			} catch (ExecutionException e) {
				Throwable cause = e.getCause();
				// With ignoreMissingFiles, a call that failed with FileNotFoundException is left
				// out, so the list can be shorter than aCalls; any other failure is rethrown at
				// once.
				if (ignoreMissingFiles && cause instanceof FileNotFoundException) {
					aLogger.debug("Ignoring missing file for: " + aCalls.get(i));
					continue;
				}
				throw e;
			}
		}

		// Reached with an empty list when aCalls is empty or every call was skipped as missing.
		if (resultList.isEmpty()) {
			aLogger.debug("Got NO results from the URL calls: " + aCalls);

		}
		return resultList;
	}

}
