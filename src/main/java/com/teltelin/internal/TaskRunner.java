/*
 * Runs a batch of tasks into a result list, or submits one LoadTask with a callback.
 */
package com.teltelin.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import kotlin.jvm.functions.Function1;

public interface TaskRunner {

    List runAll(ArrayList tasks) throws InterruptedException;

    Future submit(LoadTask task, Function1 callback);
}
