// Stand-in for the media library's decoded subtitle event, which no registry here serves: cues
// with their start and duration in microseconds.
package parser;

import java.util.List;
import text.Cue;

public final class SubtitleEvent {
    public final List<Cue> cues;
    public final long startTimeUs;
    public final long durationUs;

    public SubtitleEvent(List<Cue> cues, long startTimeUs, long durationUs) {
        this.cues = cues;
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
    }
}
