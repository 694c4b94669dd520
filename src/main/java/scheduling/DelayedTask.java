/*
 * Task that runs its callback as a side effect of getDelay and then reports -1 as the delay.
 */
package scheduling;

import app.func.TaskCallback;

public final class DelayedTask extends Task {
    final String name;
    final TaskCallback callback;
    final boolean enabled;

    public DelayedTask(String name, boolean enabled, TaskCallback callback) {
        super(name, enabled);
        this.name = name;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    public long getDelay() {
        // The callback fires on every getDelay call, not just once.
        this.callback.invoke();
        return -1L;
    }
}
