// Stand-in for the media library's decoded subtitle, which no registry here serves: every event
// that one decode gave.
package parser;

import java.util.List;

public final class DecodedSubtitle {
    public final List<SubtitleEvent> events;

    public DecodedSubtitle(List<SubtitleEvent> events) {
        this.events = events;
    }
}
