package com.zenvozo.ade.core.cache.task;

import com.zenvozo.ade.core.cache.Cache;
import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.task.Task;

/**
 * A task whose result is looked up in a cache first and stored there once loaded; without a
 * cache it just loads.
 */
public abstract class CacheTask<Params, Progress, Result> extends Task<Params, Progress, Result> {

    private final String key;
    private final Cache<Result> cache;

    public CacheTask(DisposeHelper disposeHelper, String key, Cache<Result> cache) {
        super(disposeHelper);
        this.key = key;
        this.cache = cache;
    }

    @Override
    protected Result onExecuteBackground(Params[] params) throws Exception {
        // Without a cache, or on a miss, the task loads.
        Result result = cache == null ? null : cache.get(key);
        if (result == null) {
            result = onBackground(params);
            // A null result or a cancelled task is not cached, so the next run loads again.
            if (result != null && cache != null && !isCancelled()) {
                cache.put(key, result);
            }
        }
        return result;
    }
}
