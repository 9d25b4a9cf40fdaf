// Stand-in for the media library's consumer of decoded subtitle events, which no registry here serves.
package util;

import parser.SubtitleEvent;

public interface SubtitleConsumer {
    void accept(SubtitleEvent event);
}
