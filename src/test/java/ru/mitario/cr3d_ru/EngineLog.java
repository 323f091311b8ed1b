package ru.mitario.cr3d_ru;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What the engine stand-in received: its log lines under the "engine" tag. */
final class EngineLog {
    private EngineLog() {}

    /**
     * A new list on each call, so a list already taken doesn't change when more is logged.
     */
    static List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine"))
            lines.add(item.msg);
        return lines;
    }

    static void clear() {
        // Clears the logs of every tag, not only "engine".
        ShadowLog.clear();
    }
}
