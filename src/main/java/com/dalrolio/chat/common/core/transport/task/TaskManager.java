/*
 * Tracks pending transport tasks in a map keyed by task id and runs them on one named dispatch
 * queue. addTask and addTaskDelay register a task and post it in one locked step. handlerTasks
 * reposts every registered task to run at once. removeTask drops an entry by id, and destroy
 * empties the queue and fails each remaining task. The map and queue are kept in step under
 * pendingLock, while the Statistics counters are bumped outside it.
 */
package com.dalrolio.chat.common.core.transport.task;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.transport.Statistics;
import com.dalrolio.chat.common.core.transport.internal.DispatchQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskManager {

    /**
     * Keyed by getTaskId(). Adding a second task with the same id replaces the map entry, while
     * the earlier task stays posted on the queue.
     */
    private final HashMap<String, BaseTask> pendingTasks = new HashMap<>();
    private final Object pendingLock = new Object();

    private final DispatchQueue dispatch = new DispatchQueue("Transport-Task-Queue");

    public TaskManager() {
    }

    public DispatchQueue getDispatch() {
        return dispatch;
    }

    public void destroy() {
        dispatch.cleanupQueue();
        List<BaseTask> taskList;
        // 清理task, 关闭流程
        synchronized (pendingLock) {
            // Copying before clearing lets onError run outside the lock, so a callback that adds
            // or removes tasks cannot disturb this loop.
            taskList = new ArrayList<>(pendingTasks.values());
            pendingTasks.clear();
        }

        for (BaseTask task : taskList) {
            if (task != null) {
                task.onError(3, "task destroy");
            }
        }
    }

    /**
     * 添加一个task到待执行队列
     *
     * @param task
     */
    public void addTask(BaseTask task) {
        synchronized (pendingLock) {
            pendingTasks.put(task.getTaskId(), task);
            dispatch.postRunnable(task);
        }
        Statistics.sTaskAddCount++;
    }

    /**
     * 添加一个task到待执行队列
     *
     * @param task
     * @param time 毫秒
     */
    public void addTaskDelay(BaseTask task, long time) {
        synchronized (pendingLock) {
            pendingTasks.put(task.getTaskId(), task);
            dispatch.postRunnable(task, time);
        }
        Statistics.sTaskAddCount++;
    }

    /**
     * 立即重新执行所有待执行任务。
     */
    public void handlerTasks() {
        synchronized (pendingLock) {
            for (BaseTask task : pendingTasks.values()) {
                // Cancelling the timer and the queued runnable first leaves each task queued once,
                // and a delayed task loses whatever delay it had left.
                task.cancelTimer();
                dispatch.cancelRunnable(task);
                dispatch.postRunnable(task);
            }
        }
    }

    public List<BaseTask> getTasks() {
        synchronized (pendingLock) {
            return new ArrayList<>(pendingTasks.values());
        }
    }

    /**
     * 把task从待执行队列中清理掉
     *
     * @param taskId
     */
    public BaseTask removeTask(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return null;
        }
        BaseTask task = null;
        synchronized (pendingLock) {
            task = pendingTasks.remove(taskId);
        }
        if (task != null) {
            Statistics.sTaskRemoveTask++;
        }
        return task;
    }

}
